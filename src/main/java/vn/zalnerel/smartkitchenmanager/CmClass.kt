/*
 * Formats money and clock time, builds the Retrofit client, starts the login and main activities,
 * and turns text into Base64, plain ASCII or printed HTML. Both loading screens decode a
 * downsampled full-screen background through loadBitmapFromResource and animate their caption with
 * TypewriterEffect. printDocument loads the HTML into an off-screen WebView and calls PrintManager
 * only from the page-finished callback. Base64toBitmap and stringToBase64 use the platform Base64
 * codec with DEFAULT flags.
 */
package vn.zalnerel.smartkitchenmanager

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.print.PrintAttributes
import android.print.PrintManager
import android.util.Base64
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import okhttp3.OkHttpClient
import okhttp3.Protocol
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.Serializable
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit


/**
 * The pattern has no fraction digits, so the value is rounded to a whole number with locale
 * grouping, e.g. 1234567.6 gives "1,234,568" in an English locale.
 */
fun formatThousand_(value: Double): String {
    val formatter = DecimalFormat("#,###")
    return formatter.format(value)
}

/**
 * Up to two decimals are kept and trailing zeros dropped: 1234.5 gives "1,234.5", 1234.567 gives
 * "1,234.57" and 1234.0 gives "1,234".
 */
fun formatThousand(value: Double): String {
    val formatter = DecimalFormat("#,###.##")
    return formatter.format(value)
}

/**
 * Each call builds a new OkHttp client and Retrofit instance; timeouts of 300 seconds apply
 * separately to connect, read and write, and only HTTP/1.1 is offered to the server.
 */
fun createRetrofit(): ApiService {
    val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(300, TimeUnit.SECONDS)
        .readTimeout(300, TimeUnit.SECONDS)
        .writeTimeout(300, TimeUnit.SECONDS)
        .protocols(listOf(Protocol.HTTP_1_1))
        .build()

    // Retrofit requires the base URL to end with '/'. The "skm.server" property points it elsewhere.
    return Retrofit.Builder()
        .baseUrl(System.getProperty("skm.server") ?: "https://server.kitchen.example/")
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)
}

/**
 * No FLAG_ACTIVITY_NEW_TASK is set, so the context passed here and to the other navigate functions
 * needs to be an Activity context.
 */
fun navigateToLogin(context: Context) {
    val intent = Intent(context, Ac_Login::class.java)
    context.startActivity(intent)
}

fun navigateToMainactivity(context: Context) {
    val intent = Intent(context, MainActivity::class.java)
    context.startActivity(intent)
}

fun navigateToAc_Login(context: Context, stores: List<StoreResult>) {
    val intent = Intent(context, Ac_Login::class.java).apply {
        // The cast throws ClassCastException if the list's runtime class isn't Serializable; the
        // receiving activity has to read the extra under the same "storeList" key.
        putExtra("storeList", stores as Serializable) // Pass store data
    }
    context.startActivity(intent)
}


/**
 * Decodes the drawable scaled down to about width x height; null when it can't be decoded.
 */
@Composable
fun loadBitmapFromResource(resId: Int, width: Int, height: Int): Bitmap? {
    val resources = LocalContext.current.resources
    return remember(resId, width, height) {
        try {
            // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
            // allocated.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeResource(resources, resId, bounds)
            var sample = 1
            // The sample doubles while the halved size still covers the target, e.g. 3840x2160
            // against 1920x1080 gives sample 2 and a 1920x1080 result; a failed bounds read leaves
            // sizes at -1, so sample stays 1.
            while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) sample *= 2
            BitmapFactory.decodeResource(resources, resId, BitmapFactory.Options().apply { inSampleSize = sample })
        } catch (e: Exception) {
            null
        }
    }
}

@Composable
fun LoadingCircleScreen() {
    // Cropped to fill the screen, so the aspect ratio is kept and the edges may be cut.
    val backgroundBitmap: Bitmap? = loadBitmapFromResource(R.drawable.background4, 1920, 1080)
    Box(
        modifier = Modifier.fillMaxSize().background(Color.White)
        , contentAlignment = Alignment.Center
    ) {
        // Display the background image
        backgroundBitmap?.let {
            Image(
                bitmap = it.asImageBitmap(),
                contentDescription = "Background image",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }

        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // The Box's center alignment places the whole column in the middle; Top only orders
            // the children inside it.
            CircularProgressIndicator(color = Color.White)
            Spacer(Modifier.height(16.dp)) // Adds spacing between circle and text
            // The caption is fixed here and types at 30 ms per character.
            TypewriterEffect("Chưa có món mới cần chế biến, hãy nghỉ ngơi ...", 30)
        }
    }
}

@Composable
fun LoadingCircleScreen_Idle(thongbao: String) {
    val backgroundBitmap: Bitmap? = loadBitmapFromResource(R.drawable.background3, 1920, 1080)
    Box(
        modifier = Modifier.fillMaxSize().background(Color.White)
        , contentAlignment = Alignment.Center
    ) {
        // Display the background image
        backgroundBitmap?.let {
            Image(
                bitmap = it.asImageBitmap(),
                contentDescription = "Background image",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }

        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            CircularProgressIndicator(color = Color.White)
            Spacer(Modifier.height(16.dp)) // Adds spacing between circle and text
            // The caller's message types more slowly, at 100 ms per character.
            TypewriterEffect(thongbao, 100)
        }
    }
}
@Composable
fun TypewriterEffect(text: String, interval: Long) {
    // Both values survive recomposition, so the animation keeps its place while the rest of the
    // screen redraws.
    var displayedText by remember { mutableStateOf("") }
    var charIndex by remember { mutableStateOf(0) }

    // Keyed on text, so a new message cancels this loop and starts another.
    LaunchedEffect(text) {
        while (true) {
            delay(interval)
            // When charIndex equals text.length, getOrElse supplies a space instead of throwing.
            displayedText += text.getOrElse(charIndex) { ' ' } // Safe character add
            // For "ab" the steps show "a", "ab", then "ab " and the index wraps to 0, which blanks
            // the line and restarts typing; an empty text wraps on every tick, so nothing is
            // shown.
            charIndex = (charIndex + 1) % (text.length + 1) // Reset when finished
            if (charIndex == 0) {
                displayedText = "" // Clear before restarting
            }
        }
    }

    Text(displayedText, style = TextStyle(color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold))
}

fun printDocument(context: Context, content: String) {
    val webView = WebView(context)
    // The print job starts once the page has loaded, so the document is not blank.
    webView.webViewClient = object : WebViewClient() {
        // Printing is started here because a WebView prints whatever it has rendered, and the page
        // is only complete once loading finishes.
        override fun onPageFinished(view: WebView, url: String?) {
            val printManager = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
            val jobName = "${context.getString(R.string.app_name)} Print Test"
            val printAdapter = view.createPrintDocumentAdapter(jobName)
            // Default attributes leave paper size and margins to the system print dialog.
            printManager.print(jobName, printAdapter, PrintAttributes.Builder().build())
        }
    }
    // A null base URL means the HTML can't resolve relative links or images.
    webView.loadDataWithBaseURL(null, content, "text/HTML", "UTF-8", null)
}
fun getCurrentTime(): String {
    // Gives 24-hour hours and minutes, then day/month/year, in the device's default time zone and
    // locale.
    val sdf = SimpleDateFormat("HH:mm dd/MM/yyyy")
    val currentDate = sdf.format(Date())
    return currentDate
}
fun removeAccent(input: String): String {
    // The table only covers precomposed characters; text whose diacritics are separate combining
    // marks passes through unchanged. The map is rebuilt on every call.
    val vietnameseMap = mapOf(
        'À' to 'A', 'Á' to 'A', 'Â' to 'A', 'Ã' to 'A', 'È' to 'E', 'É' to 'E', 'Ê' to 'E',
        'Ì' to 'I', 'Í' to 'I', 'Ò' to 'O', 'Ó' to 'O', 'Ô' to 'O', 'Õ' to 'O', 'Ù' to 'U',
        'Ú' to 'U', 'Ý' to 'Y', 'à' to 'a', 'á' to 'a', 'â' to 'a', 'ã' to 'a', 'è' to 'e',
        'é' to 'e', 'ê' to 'e', 'ì' to 'i', 'í' to 'i', 'ò' to 'o', 'ó' to 'o', 'ô' to 'o',
        'õ' to 'o', 'ù' to 'u', 'ú' to 'u', 'ý' to 'y', 'Ă' to 'A', 'ă' to 'a', 'Đ' to 'D',
        'đ' to 'd', 'Ĩ' to 'I', 'ĩ' to 'i', 'Ũ' to 'U', 'ũ' to 'u','Ơ' to 'O', 'ơ' to 'o', 'Ư' to 'U',
        'ư' to 'u', 'Ạ' to 'A', 'ạ' to 'a', 'Ả' to 'A', 'ả' to 'a', 'Ấ' to 'A', 'ấ' to 'a',
        'Ầ' to 'A', 'ầ' to 'a', 'Ẩ' to 'A', 'ẩ' to 'a', 'Ẫ' to 'A', 'ẫ' to 'a', 'Ậ' to 'A',
        'ậ' to 'a', 'Ắ' to 'A', 'ắ' to 'a', 'Ằ' to 'A', 'ằ' to 'a', 'Ẳ' to 'A', 'ẳ' to 'a',
        'Ẵ' to 'A', 'ẵ' to 'a', 'Ặ' to 'A', 'ặ' to 'a', 'Ẹ' to 'E', 'ẹ' to 'e', 'Ẻ' to 'E',
        'ẻ' to 'e', 'Ẽ' to 'E', 'ẽ' to 'e', 'Ế' to 'E', 'ế' to 'e', 'Ề' to 'E', 'ề' to 'e',
        'Ể' to 'E', 'ể' to 'e', 'Ễ' to 'E', 'ễ' to 'e', 'Ệ' to 'E', 'ệ' to 'e', 'Ỉ' to 'I',
        'ỉ' to 'i', 'Ị' to 'I', 'ị' to 'i', 'Ọ' to 'O', 'ọ' to 'o', 'Ỏ' to 'O', 'ỏ' to 'o',
        'Ố' to 'O', 'ố' to 'o', 'Ồ' to 'O', 'ồ' to 'o', 'Ổ' to 'O', 'ổ' to 'o', 'Ỗ' to 'O',
        'ỗ' to 'o', 'Ộ' to 'O', 'ộ' to 'o', 'Ớ' to 'O', 'ớ' to 'o', 'Ờ' to 'O', 'ờ' to 'o',
        'Ở' to 'O', 'ở' to 'o', 'Ỡ' to 'O', 'ỡ' to 'o', 'Ợ' to 'O', 'ợ' to 'o', 'Ụ' to 'U',
        'ụ' to 'u', 'Ủ' to 'U', 'ủ' to 'u', 'Ứ' to 'U', 'ứ' to 'u', 'Ừ' to 'U', 'ừ' to 'u',
        'Ử' to 'U', 'ử' to 'u', 'Ữ' to 'U', 'ữ' to 'u', 'Ự' to 'U', 'ự' to 'u', 'Ỳ' to 'Y',
        'ỳ' to 'y', 'Ỵ' to 'Y', 'ỵ' to 'y', 'Ỷ' to 'Y', 'ỷ' to 'y', 'Ỹ' to 'Y', 'ỹ' to 'y'
    )

    // Each character is swapped for its table entry or kept as it is, so "Phở Bò" becomes "Pho Bo"
    // and length never changes.
    return input.fold(StringBuilder()) { acc, c ->
        acc.append(vietnameseMap[c] ?: c)
    }.toString()
}

fun Base64toBitmap(base64String: String): Bitmap? {
    return try {
        // Malformed Base64 throws IllegalArgumentException, which the catch turns into null.
        val decodedBytes = Base64.decode(base64String, Base64.DEFAULT)
        // Valid Base64 that is not an image makes decodeByteArray return null, so callers see null
        // for both kinds of bad input.
        BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
    } catch (e: IllegalArgumentException) {
        e.printStackTrace()
        null
    }
}
fun stringToBase64(input: String): String {
    val bytes = input.toByteArray(Charsets.UTF_8) // Convert string to bytes
    // DEFAULT flags wrap the output with a newline every 76 characters and add one at the end, so
    // a receiver that wants a single line has to strip them.
    return Base64.encodeToString(bytes, Base64.DEFAULT) // Encode to Base64
}
