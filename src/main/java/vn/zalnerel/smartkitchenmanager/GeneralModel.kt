/*
 * Loads kitchen and store data from a remote API and publishes each result as read-only Compose
 * state for the UI to observe. initApiService must run first, because every loader reads the
 * lateinit apiService. Each public method launches a coroutine in viewModelScope, raises
 * isLoading, and sends cid plus a request object to one endpoint. List loaders check that the
 * reply's message is a list and turn each element into a typed result. Command methods report the
 * outcome as text in checkLoginMessage. isLoading, errorMessage and nodataMessage are shared by
 * all methods, so overlapping calls overwrite each other's status.
 */
package vn.zalnerel.smartkitchenmanager

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.launch
import retrofit2.Response

class GeneralModel : ViewModel() {
    /**
     * Set only by initApiService. Every read of it sits inside a try block, so reading it before
     * initialization is caught there and shows up as an "Exception: ..." text in errorMessage
     * instead of crashing.
     */
    private lateinit var apiService: ApiService
    /**
     * Each data list has a private mutable holder and a public read-only State view, so only this
     * class can write it. Null means nothing has loaded yet. For stores, null also means the last
     * reply had no usable list.
     */
    private val _load_ds_storeData = mutableStateOf<List<StoreResult>?>(null)
    val load_ds_storeData: State<List<StoreResult>?> get() = _load_ds_storeData
    /**
     * This list and the one below come from the same endpoint but are kept in separate state.
     * Calls with different filter arguments therefore don't replace each other's results.
     */
    private val _load_ds_hanghoa_skm_newData = mutableStateOf<List<LoadHangHoaNewResult>?>(null)
    val load_ds_hanghoa_skm_newData: State<List<LoadHangHoaNewResult>?> get() = _load_ds_hanghoa_skm_newData
    private val _load_ds_hanghoa_skm_dapvData = mutableStateOf<List<LoadHangHoaNewResult>?>(null)
    val load_ds_hanghoa_skm_dapvData: State<List<LoadHangHoaNewResult>?> get() = _load_ds_hanghoa_skm_dapvData
    private val _load_sodobanData = mutableStateOf<List<LoadSoDoBanResult>?>(null)
    val load_sodobanData: State<List<LoadSoDoBanResult>?> get() = _load_sodobanData
    private val _load_ds_bepData = mutableStateOf<List<Load_ds_bepResult>?>(null)
    val load_ds_bepData: State<List<Load_ds_bepResult>?> get() = _load_ds_bepData
    private val _load_ds_hanghoa_skm_monhetData = mutableStateOf<List<LoadHangHoa_hetmonResult>?>(null)
    val load_ds_hanghoa_skm_monhetData: State<List<LoadHangHoa_hetmonResult>?> get() = _load_ds_hanghoa_skm_monhetData

    /**
     * Shared by check_login, updatephucvu and updatehetmon. Observers must tell the outcomes apart
     * by the exact text.
     */
    private val _checkLoginMessage = mutableStateOf<String>("")
    val checkLoginMessage: State<String> get() = _checkLoginMessage
    private val _isLoading = mutableStateOf(false)
    val isLoading: State<Boolean> get() = _isLoading
    /**
     * None of these methods clears this text. A failure message stays visible until a later
     * failure overwrites it.
     */
    private val _errorMessage = mutableStateOf("")
    val errorMessage: State<String> get() = _errorMessage
    /**
     * Cleared when a call returns data or succeeds. Set to a user-facing notice when the server
     * replies but has no usable data.
     */
    private val _nodataMessage = mutableStateOf("")
    val nodataMessage: State<String> get() = _nodataMessage


    /**
     * Builds a new client with createRetrofit on every call, so calling it again replaces the
     * service used by later requests.
     */
    fun initApiService(context: Context) {
        apiService = createRetrofit()
    }

    /**
     * Unlike the other list loaders, a reply without a list sets the store list to null rather
     * than to an empty list.
     */
    fun load_ds_store(cid: String) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val response = apiService.load_ds_store(cid)
                if (response.isSuccessful) {
                    val generalResponse = response.body()
                    // Both conditions must hold. For example, a body with success true but a
                    // message that is a plain string goes to the no-data branch.
                    if (generalResponse?.success == true && generalResponse.message is List<*>) {
                        val data = generalResponse.message
                        val gson = Gson()
                        // Kiểm tra từng phần tử có phải là Map hay không
                        val resultList = (data as? List<*>)?.mapNotNull { item ->
                            if (item is Map<*, *>) {
                                val itemJson = gson.toJson(item)
                                gson.fromJson<StoreResult>(itemJson, object : TypeToken<StoreResult>() {}.type)
                            } else {
                                null // Nếu không phải Map, bỏ qua
                            }
                        }
                        // resultList is non-null here, because message was already checked to be a
                        // list.
                        _load_ds_storeData.value = resultList
                        _nodataMessage.value = ""
                    }
                    else {
                        _load_ds_storeData.value = null
                        _nodataMessage.value = "Chưa có dữ liệu mới!"
                    }
                }
                else {
                    // On an HTTP failure, the previous store list and nodataMessage are left
                    // untouched.
                    _errorMessage.value = "Failed: ${response.message()}"
                }
                // isLoading is lowered on the success path, the HTTP-failure path and in the catch
                // block, so no path leaves the spinner state raised.
                _isLoading.value = false
            } catch (e: Exception) {
                _errorMessage.value = "Exception: ${e.message}"
                _isLoading.value = false
            }
        }
    }

    /**
     * A Compose state set to the same value it already holds does not notify observers. Clearing
     * it first lets a repeated identical result register as a change.
     */
    fun resetCheckLoginMessage() {
        _checkLoginMessage.value = ""
    }
    /**
     * Has three outcomes. A reply with success true and message exactly "Thành công" reports a
     * successful login. Success true with any other message reports a failed login. Success false
     * or a missing body reports failure with an API notice.
     */
    fun check_login(cid: String, tk: String, mk: String,storeID: String) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val request = LoginRequest(tk, mk,storeID)
                val response = apiService.check_login(cid,request)
                if (response.isSuccessful) {
                    val loginResponse = response.body()
                    if (loginResponse?.success == true) {
                        // The comparison is exact and case-sensitive, so any other wording from
                        // the server counts as a failed login.
                        if(loginResponse.message == "Thành công"){
                            _checkLoginMessage.value = "Đăng nhập thành công"
                            _nodataMessage.value = ""
                        }else{
                            _checkLoginMessage.value = "Đăng nhập thất bại"
                            _nodataMessage.value = "Đăng nhập thất bại!"
                        }

                    }
                    else {
                        _checkLoginMessage.value = "Đăng nhập thất bại"
                        _nodataMessage.value = "Lỗi Api!"
                    }
                }
                else {
                    _errorMessage.value = "Failed: ${response.message()}"
                }
                _isLoading.value = false
            } catch (e: Exception) {
                _errorMessage.value = "Exception: ${e.message}"
                _isLoading.value = false
            }
        }
    }

    /**
     * Arguments are passed to LoadHangHoaNewRequest in the order type, maBep, maKV, maBan,
     * tenHang, daXem, storeID. A reply without a list stores an empty list, not null.
     */
    fun load_ds_hanghoa_skm_new(cid: String, type: String,maBep:String,maKV:String,maBan:String,tenHang:String,daXem:Boolean,storeID:String) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val request = LoadHangHoaNewRequest(type, maBep,maKV,maBan,tenHang,daXem,storeID)
                val response = apiService.load_ds_hanghoa_skm_new(cid, request)
                if (response.isSuccessful) {
                    val generalResponse = response.body()
                    if (generalResponse?.success == true && generalResponse.message is List<*>) {
                        val data = generalResponse.message
                        val gson = Gson()
                        val loadhanghoaNewInfo = (data as? List<*>)?.mapNotNull { item ->
                            if (item is Map<*, *>) {
                                val itemJson = gson.toJson(item)
                                gson.fromJson<LoadHangHoaNewResult>(itemJson, object : TypeToken<LoadHangHoaNewResult>() {}.type)
                            } else {
                                null // Nếu không phải Map, bỏ qua
                            }
                        }
                        _load_ds_hanghoa_skm_newData.value = loadhanghoaNewInfo
                        _nodataMessage.value = ""
                    }
                    else {
                        _load_ds_hanghoa_skm_newData.value = emptyList()
                        _nodataMessage.value = "Chưa có dữ liệu mới!"
                    }
                }
                else {
                    _errorMessage.value = "Failed: ${response.message()}"
                }
                _isLoading.value = false
            } catch (e: Exception) {
                _errorMessage.value = "Exception: ${e.message}"
                _isLoading.value = false
            }
        }
    }
    /**
     * Sends the same request type to the same endpoint as load_ds_hanghoa_skm_new, but writes into
     * the dapv list. The two result sets stay independent.
     */
    fun load_ds_hanghoa_skm_dapv(cid: String, type: String,maBep:String,maKV:String,maBan:String,tenHang:String,daXem:Boolean,storeID:String) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val request = LoadHangHoaNewRequest(type, maBep,maKV,maBan,tenHang,daXem,storeID)
                // The endpoint here is load_ds_hanghoa_skm_new, as in the method above. Only the
                // target state differs.
                val response = apiService.load_ds_hanghoa_skm_new(cid, request)
                if (response.isSuccessful) {
                    val generalResponse = response.body()
                    if (generalResponse?.success == true && generalResponse.message is List<*>) {
                        val data = generalResponse.message
                        val gson = Gson()
                        val loadhanghoaNewInfo = (data as? List<*>)?.mapNotNull { item ->
                            if (item is Map<*, *>) {
                                val itemJson = gson.toJson(item)
                                gson.fromJson<LoadHangHoaNewResult>(itemJson, object : TypeToken<LoadHangHoaNewResult>() {}.type)
                            } else {
                                null // Nếu không phải Map, bỏ qua
                            }
                        }
                        _load_ds_hanghoa_skm_dapvData.value = loadhanghoaNewInfo
                        _nodataMessage.value = ""
                    }
                    else {
                        _load_ds_hanghoa_skm_dapvData.value = emptyList()
                        _nodataMessage.value = "Chưa có dữ liệu mới!"
                    }
                }
                else {
                    _errorMessage.value = "Failed: ${response.message()}"
                }
                _isLoading.value = false
            } catch (e: Exception) {
                _errorMessage.value = "Exception: ${e.message}"
                _isLoading.value = false
            }
        }
    }
    /**
     * Fetches items for one store filtered by tenHang. Non-Map elements in the reply are dropped,
     * and a reply without a list gives an empty list.
     */
    fun load_ds_hanghoa_skm_monhet(cid: String, storeID: String,tenHang: String) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val request = LoadHangHoa_hetmonRequest(storeID,tenHang)
                val response = apiService.load_ds_hanghoa_skm_monhet(cid, request)
                if (response.isSuccessful) {
                    val generalResponse = response.body()
                    if (generalResponse?.success == true && generalResponse.message is List<*>) {
                        val data = generalResponse.message
                        val gson = Gson()
                        val loadhanghoaHetmonInfo = (data as? List<*>)?.mapNotNull { item ->
                            if (item is Map<*, *>) {
                                val itemJson = gson.toJson(item)
                                gson.fromJson<LoadHangHoa_hetmonResult>(itemJson, object : TypeToken<LoadHangHoa_hetmonResult>() {}.type)
                            } else {
                                null // Nếu không phải Map, bỏ qua
                            }
                        }
                        _load_ds_hanghoa_skm_monhetData.value = loadhanghoaHetmonInfo
                        _nodataMessage.value = ""
                    }
                    else {
                        _load_ds_hanghoa_skm_monhetData.value = emptyList()
                        _nodataMessage.value = "Chưa có dữ liệu mới!"
                    }
                }
                else {
                    _errorMessage.value = "Failed: ${response.message()}"
                }
                _isLoading.value = false
            } catch (e: Exception) {
                _errorMessage.value = "Exception: ${e.message}"
                _isLoading.value = false
            }
        }
    }
    /**
     * Reuses the request type of load_sodoban, filling only storeID and leaving the second field
     * empty.
     */
    fun load_ds_bep(cid: String, storeID: String) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val request = LoadSoDoBanRequest(storeID,"") //ko dùng maBep
                val response = apiService.load_ds_bep(cid, request)
                if (response.isSuccessful) {
                    val generalResponse = response.body()
                    if (generalResponse?.success == true && generalResponse.message is List<*>) {
                        val data = generalResponse.message
                        val gson = Gson()
                        val load_ds_bepInfo = (data as? List<*>)?.mapNotNull { item ->
                            if (item is Map<*, *>) {
                                val itemJson = gson.toJson(item)
                                gson.fromJson<Load_ds_bepResult>(itemJson, object : TypeToken<Load_ds_bepResult>() {}.type)
                            } else {
                                null // Nếu không phải Map, bỏ qua
                            }
                        }
                        _load_ds_bepData.value = load_ds_bepInfo
                        _nodataMessage.value = ""
                    }
                    else {
                        _load_ds_bepData.value = emptyList()
                        _nodataMessage.value = "Chưa có dữ liệu mới!"
                    }
                }
                else {
                    _errorMessage.value = "Failed: ${response.message()}"
                }
                _isLoading.value = false
            } catch (e: Exception) {
                _errorMessage.value = "Exception: ${e.message}"
                _isLoading.value = false
            }
        }
    }
    /**
     * The same storeID and mabep pair is sent as LoadSoDoBanRequest. Parsed table entries replace
     * the previous list only when the reply carries a list.
     */
    fun load_sodoban(cid: String, storeID: String,mabep:String) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val request = LoadSoDoBanRequest(storeID, mabep)
                val response = apiService.load_sodoban(cid, request)
                if (response.isSuccessful) {
                    val generalResponse = response.body()
                    if (generalResponse?.success == true && generalResponse.message is List<*>) {
                        val data = generalResponse.message
                        val gson = Gson()
                        val loadhanghoaAllInfo = (data as? List<*>)?.mapNotNull { item ->
                            if (item is Map<*, *>) {
                                val itemJson = gson.toJson(item)
                                gson.fromJson<LoadSoDoBanResult>(itemJson, object : TypeToken<LoadSoDoBanResult>() {}.type)
                            } else {
                                null // Nếu không phải Map, bỏ qua
                            }
                        }
                        _load_sodobanData.value = loadhanghoaAllInfo
                        _nodataMessage.value = ""
                    }
                    else {
                        _load_sodobanData.value = emptyList()
                        _nodataMessage.value = "Chưa có dữ liệu mới!"
                    }
                }
                else {
                    _errorMessage.value = "Failed: ${response.message()}"
                }
                _isLoading.value = false
            } catch (e: Exception) {
                _errorMessage.value = "Exception: ${e.message}"
                _isLoading.value = false
            }
        }
    }

    /**
     * Reports through checkLoginMessage, the same state check_login uses. A login result still on
     * screen is replaced by the update result text.
     */
    fun updatephucvu(cid: String, type: String, id: String, nvtao: String) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val request = updatephucvuRequest(type, id,nvtao)
                val response = apiService.updatephucvu(cid,request)
                if (response.isSuccessful) {
                    val loginResponse = response.body()
                    if (loginResponse?.success == true) {
                        // As in check_login, only the exact text "Thành công" counts as success.
                        // Success true with other wording is reported as a failed update.
                        if(loginResponse.message == "Thành công"){
                            _checkLoginMessage.value = "Update trạng thái thành công"
                            _nodataMessage.value = ""
                        }
                        else{
                            _checkLoginMessage.value = "Update trạng thái thất bại"
                            _nodataMessage.value = "Update trạng thái thất bại!"
                        }

                    }
                    else {
                        _checkLoginMessage.value = "Update trạng thái thất bại"
                        _nodataMessage.value = "Lỗi Api!"
                    }
                }
                else {
                    _errorMessage.value = "Failed: ${response.message()}"
                }
                _isLoading.value = false
            } catch (e: Exception) {
                _errorMessage.value = "Exception: ${e.message}"
                _isLoading.value = false
            }
        }
    }
    /**
     * Sends type, mahang and storeID and reports the outcome as text in checkLoginMessage. An HTTP
     * failure sets only errorMessage and leaves checkLoginMessage unchanged.
     */
    fun updatehetmon(cid: String, type: String,mahang:String,storeID:String) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val request = updatehetmonRequest(type,mahang,storeID)
                val response = apiService.updatehetmon(cid,request)
                if (response.isSuccessful) {
                    val loginResponse = response.body()
                    if (loginResponse?.success == true) {
                        // Success needs both success true and the exact message "Thành công".
                        // Otherwise nodataMessage shows either the update-failure text or the API
                        // notice.
                        if(loginResponse.message == "Thành công"){
                            _checkLoginMessage.value = "Update món hết thành công"
                            _nodataMessage.value = ""
                        }
                        else{
                            _checkLoginMessage.value = "Update món hết thất bại"
                            _nodataMessage.value = "Update món hết thất bại!"
                        }

                    }
                    else {
                        _checkLoginMessage.value = "Update món hết thất bại"
                        _nodataMessage.value = "Lỗi Api!"
                    }
                }
                else {
                    _errorMessage.value = "Failed: ${response.message()}"
                }
                _isLoading.value = false
            } catch (e: Exception) {
                _errorMessage.value = "Exception: ${e.message}"
                _isLoading.value = false
            }
        }
    }
    /**
     * A generic helper. It copies the response body into the given state on HTTP success, which
     * can be null if the body is empty, and otherwise records the HTTP message in errorMessage. It
     * does not touch isLoading or nodataMessage.
     */
    private fun <T> handleResponse(response: Response<T>, dataState: MutableState<T?>) {
        if (response.isSuccessful) {
            dataState.value = response.body()
        } else {
            _errorMessage.value = "Failed: ${response.message()}"
        }
    }
}
