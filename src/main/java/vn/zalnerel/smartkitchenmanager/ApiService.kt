/*
 * Declares the POST endpoints for Retrofit. Each path starts with the cid segment, so one base URL
 * can serve different cid values. The methods are suspend functions and must be called from a
 * coroutine. They return Response so callers can check the HTTP status before reading the body.
 * Login and the two update calls are parsed as LoginResponse; the list loads use GeneralResponse.
 */
package vn.zalnerel.smartkitchenmanager

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface ApiService {

    @POST("{cid}/check_login")
    suspend fun check_login(
        @Path("cid") cid: String,
        @Body loginRequest: LoginRequest
    ): Response<LoginResponse>


    /**
     * The only endpoint here that sends no request body.
     */
    @POST("{cid}/load_ds_store")
    suspend fun load_ds_store(
        @Path("cid") cid: String
    ): Response<GeneralResponse>

    @POST("{cid}/load_ds_hanghoa_skm_monhet")
    suspend fun load_ds_hanghoa_skm_monhet(
        @Path("cid") cid: String,
        @Body load_ds_hanghoa_skm_monhetRequest: LoadHangHoa_hetmonRequest
    ): Response<GeneralResponse>
    @POST("{cid}/updatehetmon")
    suspend fun updatehetmon(
        @Path("cid") cid: String,
        @Body  updatehetmonRequest: updatehetmonRequest
    ): Response<LoginResponse>
    /**
     * The kitchen list reuses the same request class as load_sodoban.
     */
    @POST("{cid}/load_ds_bep")
    suspend fun load_ds_bep(
        @Path("cid") cid: String,
        @Body  load_ds_bepRequest: LoadSoDoBanRequest
    ): Response<GeneralResponse>

    @POST("{cid}/load_sodoban")
    suspend fun load_sodoban(
        @Path("cid") cid: String,
        @Body  load_sodobanRequest: LoadSoDoBanRequest
    ): Response<GeneralResponse>
    @POST("{cid}/load_ds_hanghoa_skm_new")
    suspend fun load_ds_hanghoa_skm_new(
        @Path("cid") cid: String,
        @Body  load_ds_hanghoa_ksm_newRequest: LoadHangHoaNewRequest
    ): Response<GeneralResponse>
    @POST("{cid}/updatephucvu")
    suspend fun updatephucvu(
        @Path("cid") cid: String,
        @Body  updatephucvuRequest: updatephucvuRequest
    ): Response<LoginResponse>

}
