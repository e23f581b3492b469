/*
 * Decides on each launch whether the company code has to be asked for. Ac_Cid reads "cid" from the
 * app's private shared preferences. If the key is present it hands straight off to
 * navigateToLogin; otherwise it shows Login_AC_Design. The form keeps the typed text in remembered
 * state, and its button writes that text to the same file and key before navigating, so later
 * launches skip the form. The file name and key must match what Ac_Login_Design reads, since that
 * screen passes the stored value to the store-list and login requests.
 */
package vn.zalnerel.smartkitchenmanager

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class Ac_Cid : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lấy giá trị cid từ SharedPreferences
        val sharedPreferences = getSharedPreferences("Zalnerel_SKM", Context.MODE_PRIVATE)
        // The default is null, so only a missing key counts as absent. An empty string saved
        // earlier, for example by pressing the button with an empty field, is non-null and still
        // skips the form.
        val cid = sharedPreferences.getString("cid", null)

        // setContent is never called in this branch, so the activity draws nothing of its own
        // before navigateToLogin runs.
        if (cid != null) {
            // Nếu cid đã tồn tại, chuyển sang màn hình đăng nhập
            navigateToLogin(this)
        } else {
            // Nếu cid chưa tồn tại, hiển thị trang Composable để bổ sung cid
            setContent {
                Login_AC_Design()
            }
        }
    }
}

/**
 * The company-code screen: the code typed is saved under "cid", then the login screen opens.
 */
@Composable
fun Login_AC_Design() {
    // The context is captured during composition because the button's onClick lambda runs outside
    // composition and cannot read LocalContext there.
    val context = LocalContext.current
    // remember keeps the typed text across recompositions. It does not keep it across activity
    // recreation, for which rememberSaveable would be needed.
    var cid by remember { mutableStateOf("") }
    val cid_color = getColorFromResource(R.color.cid_color)
    val backgroundBitmap: Bitmap? = loadBitmapFromResource(R.drawable.background4, 1280, 720)
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // The image is drawn only when loading returned a bitmap. With null, the white card still
        // appears on an empty background.
        backgroundBitmap?.let {
            Image(
                bitmap = it.asImageBitmap(),
                contentDescription = "Background image",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
        // The card is declared after the image inside the centred Box, so it is drawn on top of
        // it.
        Column(
            modifier = Modifier
                .padding(30.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(Color.White)
                .width(400.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The two chained paddings add up: 16dp on every side plus 8dp more on top gives 24dp
            // above the heading text.
            Text(
                text = "NHẬP MÃ CÔNG TY",
                modifier = Modifier
                    .fillMaxWidth()
                    .background(cid_color)
                    .padding(16.dp)
                    .padding(top = 8.dp),
                color = Color.White,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            TextField(
                value = cid,
                onValueChange = { cid = it },
                modifier = Modifier
                    .padding(8.dp)
                    .clip(RoundedCornerShape(8.dp)),
                label = { Text("Mã công ty") },
                colors = TextFieldDefaults.textFieldColors(
                    containerColor = getColorFromResource(R.color.cid_blue1),
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent,
                )
            )
            // The field is not trimmed or checked, so whatever was typed, including an empty
            // string, is stored. apply() writes to disk in the background but updates the
            // in-memory preferences at once, so a read of "cid" right after navigation sees the
            // new value.
            Button(
                onClick = {
                    context.getSharedPreferences("Zalnerel_SKM", Context.MODE_PRIVATE).edit().putString("cid", cid).apply()
                    navigateToLogin(context)
                },
                modifier = Modifier.padding(8.dp).padding(bottom = 8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = cid_color)
            ) {
                Text("Xác nhận")
            }
        }
    }
}
