package vn.zalnerel.smartkitchenmanager

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

class Ac_Login : AppCompatActivity() {
    private lateinit var viewModel: GeneralModel
    override fun onCreate(savedInstanceState: Bundle?) {
        // viewModel must be assigned before setContent, since the lateinit property throws if the
        // composable reads it unassigned.
        viewModel = ViewModelProvider(this).get(GeneralModel::class.java)
        viewModel.initApiService(this)
        super.onCreate(savedInstanceState)
        setContent {
            Ac_Login_Design(viewModel) // Use Composable function instead of setContentView()
        }
    }
}
