/*
 * Runs the login screen. The user picks a store from a list fetched through GeneralModel, types tk
 * and mk, and submits them together with the cid saved by the company-code screen. Ac_Login
 * creates the view model and calls initApiService before setting content, because the screen's
 * buttons call load_ds_store and check_login on it. Results come back through the model's
 * load_ds_storeData, checkLoginMessage and nodataMessage values, which are read during composition
 * and handled in LaunchedEffect blocks. The store picker and the notice dialog are local
 * composables shown by boolean state flags, and the chosen store's ID goes to preferences as well
 * as to state.
 */
package vn.zalnerel.smartkitchenmanager

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

class Ac_Login : AppCompatActivity() {
    private lateinit var viewModel: GeneralModel
    override fun onCreate(savedInstanceState: Bundle?) {
        // ViewModelProvider(this) scopes the model to this activity, so the same instance survives
        // configuration changes while initApiService runs again on every onCreate.
        viewModel = ViewModelProvider(this).get(GeneralModel::class.java)
        viewModel.initApiService(this)
        super.onCreate(savedInstanceState)
        setContent {
            Ac_Login_Design(viewModel) // Use Composable function instead of setContentView()
        }
    }
}

@Composable
fun Ac_Login_Design(viewModel:GeneralModel) {
    var tk by remember { mutableStateOf("") }
    var mk by remember { mutableStateOf("") }
    // storeid is set only from the store dialog. Until a store is picked it stays "", and
    // check_login is sent with that empty value.
    var storeid by remember { mutableStateOf("") }
    var context = LocalContext.current
    var selectedStoreName by remember { mutableStateOf("") }
    var sharedPreferences = context.getSharedPreferences("Zalnerel_SKM", Context.MODE_PRIVATE)
    // The elvis turns a missing key into "", so the value can go straight to the model calls as a
    // non-null String.
    val cid = sharedPreferences.getString("cid","")?:""
    val cid_color = getColorFromResource(R.color.cid_color)
    val passwordVisible = remember { mutableStateOf(false) }
    val backgroundBitmap: Bitmap? = loadBitmapFromResource(
        R.drawable.background4 ,
        1280, 720 // Thay đổi kích thước theo ý muốn
    )
    // Biến trạng thái hiện hộp thoại
    var showDialog_Store by remember { mutableStateOf(false) }
    var isPress_Store by remember { mutableStateOf(false) }
    var showDialog_Thongbao by remember { mutableStateOf(false) }
    var isPress_Thongbao by remember { mutableStateOf(false) }
    // stays null until the first effect copies a list in; while it is null the store dialog cannot
    // open, whatever the flags say.
    var stores by remember { mutableStateOf<List<StoreResult>?>(null) }
    var thongbaoMessage by remember { mutableStateOf("") }
    // These three values are snapshots taken during this composition; the effects below key on
    // them, so a new value from the model restarts the matching effect.
    var storeData = viewModel.load_ds_storeData.value
    var checkLoginMessage = viewModel.checkLoginMessage.value
    var nodataMessage = viewModel.nodataMessage.value

    // This effect restarts whenever any key changes. The list is copied only while nodataMessage
    // is "", so a non-empty nodataMessage keeps the previous list, or null. Example: tapping the
    // store button sets isPress_Store, the effect reruns with storeData still null, and when the
    // model later publishes the list, the storeData key change sets stores and opens the dialog.
    LaunchedEffect(nodataMessage,storeData,isPress_Store,isPress_Thongbao) {
        if (nodataMessage=="" && storeData !=null)
        {
            stores=storeData
        }
        if (isPress_Thongbao)
        {
            if (checkLoginMessage == "Đăng nhập thành công")
            {
                // Đăng nhập thành công
                navigateToMainactivity(context)

            }
            else
            {
                thongbaoMessage = checkLoginMessage
                showDialog_Thongbao=true
            }
            isPress_Thongbao=false
        }
    }
    // Runs once per distinct message value. The exact text "Đăng nhập thành công" stores tk and
    // navigates; any other non-empty text opens the notice dialog showing that text. An empty
    // message does nothing.
    LaunchedEffect(checkLoginMessage) {
        if (checkLoginMessage.length>0)
        {
            if (checkLoginMessage == "Đăng nhập thành công")
            {
                // Đăng nhập thành công; MainActivity reads the account under "tk"
                sharedPreferences.edit().putString("tk", tk).apply()
                navigateToMainactivity(context)
            }
            else
            {
                thongbaoMessage = checkLoginMessage
                showDialog_Thongbao=true
            }
            // Clearing the message after handling matters because LaunchedEffect restarts only
            // when its key changes. Without it, a second identical error reply would not change
            // the key and would not reopen the dialog.
            viewModel.resetCheckLoginMessage()
        }
    }
    // The state variable and the composable share this name. The call resolves to the function
    // below because a Boolean value cannot be invoked.
    if (showDialog_Thongbao) {
        showDialog_Thongbao(
            thongbaoMessage , onDismiss = { showDialog_Thongbao = false }
        )
    }

    // All three must hold: a list has arrived, and the store button set both flags. The !! is
    // needed because a delegated var cannot be smart-cast after the null check.
    if (stores!=null && showDialog_Store && isPress_Store) {
        // Both a row tap and a tap outside land here. An outside tap passes a StoreResult of four
        // empty strings, so the name and storeid become "", "storeID" is saved as "", and the
        // button goes back to "Hãy chọn cửa hàng".
        show_Dialog(
            stores!!,  onDismiss = { store ->
            // Hành động khi Dialog được đóng
            showDialog_Store = false
            isPress_Store = false
                selectedStoreName = store.tenStore
                storeid = store.storeID
                sharedPreferences.edit().putString("storeID",store.storeID).apply()
        })
    }
    // The background Box and the form Column are siblings at the root. Both fill the screen, and
    // the Column is emitted later, so it is drawn over the image.
    Box(modifier = Modifier.fillMaxSize())
    {

        backgroundBitmap?.let {
            Image(
                bitmap = it.asImageBitmap(),
                contentDescription = "Background image",
                modifier = Modifier
                    .fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
    }
    Column (
        modifier = Modifier
            .fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally
    ) {

        Box(modifier = Modifier
            .padding(30.dp)
            .clip(RoundedCornerShape(10.dp))
            .align(Alignment.CenterHorizontally)
            .background(Color.White)) {
            Column(
                modifier = Modifier.width(400.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth().background(getColorFromResource(R.color.cid_color)),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = "ĐĂNG NHẬP HỆ THỐNG 9POS",
                        modifier = Modifier
                            .padding(16.dp)
                            .padding(top=8.dp),
                        color = Color.White ,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                // Every tap requests the list again. The dialog waits for the result, because
                // showing it also needs stores to be non-null.
                TextButton(
                    onClick = {
                        showDialog_Store=true
                        isPress_Store=true
                        viewModel.load_ds_store(cid)
                    }, modifier = Modifier.padding(12.dp,12.dp,12.dp)
                ) {
                    // The label is chosen only from selectedStoreName; an empty name, including
                    // after an outside-tap dismissal, shows the prompt.
                    if (selectedStoreName=="")
                    {
                        Text(
                            text = "Hãy chọn cửa hàng",
                            color = getColorFromResource(R.color.cid_color)
                        )
                    }
                    else
                    {
                        Text(
                            text = "Cửa hàng : $selectedStoreName",
                            color = getColorFromResource(R.color.cid_color)
                        )
                    }
                }
                TextField(
                    value = tk,

                    onValueChange = { tk = it },
                    modifier = Modifier
                        .padding(8.dp)
                        .clip(RoundedCornerShape(8.dp)),
                    label = { Text("Tài khoản") },
                    colors = TextFieldDefaults.textFieldColors(
                        containerColor = getColorFromResource(R.color.cid_blue1),
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent,
                    )
                )
                // The paddings add up: 8dp plus 12dp gives 20dp left and right, against 8dp on the
                // tk field, so this field is narrower.
                TextField(
                    value = mk,
                    onValueChange = { mk = it },
                    modifier = Modifier
                        .padding(8.dp)
                        .padding(start = 12.dp, end = 12.dp)
                        .clip(RoundedCornerShape(8.dp)),
                    label = { Text("Mật khẩu") },
                    trailingIcon = {
                        var image = if (passwordVisible.value)
                            Icons.Filled.Visibility
                        else
                            Icons.Filled.VisibilityOff
                        IconButton(onClick ={ passwordVisible.value = !passwordVisible.value}) {
                            Icon(imageVector = image, contentDescription = null)
                        }
                    },
                    visualTransformation = if (passwordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions.Default.copy(
                        keyboardType = KeyboardType.Password
                    ),
                    colors = TextFieldDefaults.textFieldColors(
                        containerColor = getColorFromResource(R.color.cid_blue1),
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent,
                    )
                )

                // No local checks are made; empty tk, mk or storeid are sent as they are. The
                // reply arrives through checkLoginMessage and is handled by the effect keyed on
                // it.
                Button(
                    onClick = {
                        // Gửi yêu cầu đăng nhập
                        viewModel.check_login(cid, tk, mk, storeid)
                              },
                    modifier = Modifier.padding(8.dp).padding(bottom = 8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = cid_color)
                ) {
                    Text("Đăng nhập")
                }
            }
        }
    }
}

/**
 * Lists one clickable row per store, each calling onDismiss with its own StoreResult; dismissing
 * outside the dialog passes an empty StoreResult instead, so the caller always receives a value.
 */
@Composable
fun show_Dialog(stores : List<StoreResult> , onDismiss:  (StoreResult) -> Unit){
    Dialog(
        onDismissRequest = { onDismiss(StoreResult( "","","","")) }, // Đóng Dialog khi người dùng nhấn ngoài khu vực Dialog
    ) {
        Box(
            modifier = Modifier
                .wrapContentHeight()
                .padding(16.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(Color.White)
        ) {
            Column (modifier = Modifier.width(350.dp), horizontalAlignment = Alignment.Start){
                Column(
                    modifier = Modifier.fillMaxWidth().background(getColorFromResource(R.color.cid_color)),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Nội dung của Dialog
                    Text(
                        text = "Chọn Store",
                        modifier = Modifier.padding(16.dp).align(Alignment.CenterHorizontally),
                        color = Color.White ,
                        style=MaterialTheme.typography.h6
                    )
                }
                Spacer(Modifier.padding(8.dp))
                // Rows follow list order; an empty list leaves only the heading and the two
                // spacers.
                for (i  in stores)
                {
                    Text(
                        text = i.tenStore,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(48.dp)
                            .clickable {
                                onDismiss(i)
                            }
                            .padding(8.dp),
                        textAlign = TextAlign.Center
                    )
                }
                Spacer(Modifier.padding(8.dp))
            }
        }
    }
}

/**
 * Shows the given text under a fixed "Thông báo" heading. The only way to close it is a dismiss
 * request, such as a tap outside or the back button, which calls onDismiss.
 */
@Composable
fun showDialog_Thongbao(thongbao: String, onDismiss: () -> Unit) {
    Dialog(
        onDismissRequest = { onDismiss() }, // Đóng Dialog khi người dùng nhấn ngoài khu vực Dialog
    ) {
        Box(
            modifier = Modifier
                .wrapContentHeight()
                .padding(16.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(Color.White)
        ) {
            Column (modifier = Modifier.width(350.dp), horizontalAlignment = Alignment.Start){
                Column(
                    modifier = Modifier.fillMaxWidth().background(getColorFromResource(R.color.cid_color)),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Nội dung của Dialog
                    Text(
                        text = "Thông báo",
                        modifier = Modifier.padding(16.dp).align(Alignment.CenterHorizontally),
                        color = Color.White ,
                        style=MaterialTheme.typography.h6
                    )
                }
                Spacer(Modifier.padding(8.dp))
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Nội dung của Dialog
                    Text(
                        text =thongbao,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(48.dp)
                            .padding(8.dp),
                        textAlign = TextAlign.Center
                    )
                }
                Spacer(Modifier.padding(8.dp))
            }
        }
    }
}

/**
 * Composable only so it can read LocalContext. It resolves the colour resource with ContextCompat
 * and wraps the resulting ARGB int in a Compose Color.
 */
@Composable
fun getColorFromResource(colorRes: Int): Color {
    // Lấy context từ LocalContext của Compose
    val context = LocalContext.current
    // Sử dụng ContextCompat để lấy màu từ tài nguyên
    val colorInt = ContextCompat.getColor(context, colorRes)
    return Color(colorInt)
}

// Nếu bạn cần sử dụng trong một đoạn logic khác mà không phải Composable
fun getColorFromResource_func(context: Context, colorRes: Int): Color {
    // Same conversion for code outside composition that already holds a Context.
    val colorInt = ContextCompat.getColor(context, colorRes)
    return Color(colorInt)
}
