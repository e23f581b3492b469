package vn.zalnerel.smartkitchenmanager

import android.content.Context
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity

class Ac_Cid : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lấy giá trị cid từ SharedPreferences
        val sharedPreferences = getSharedPreferences("Zalnerel_SKM", Context.MODE_PRIVATE)
        // Only null counts as missing, so an empty string stored under "cid" still takes the login
        // branch.
        val cid = sharedPreferences.getString("cid", null)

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
