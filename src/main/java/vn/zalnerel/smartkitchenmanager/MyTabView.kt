/*
 * Draws the kitchen screen and sends every user action to GeneralModel. Answers come back as the
 * model's state values, and reading them here recomposes the screen. The header opens the kitchen
 * picker and the printer settings, and both dialogs save their choice to shared preferences. Three
 * tabs show the pending lines with a table map, the served lines, and the sold-out search. The
 * table and dish filters live in the caller's MutableStates, so they outlast this composable, and
 * loadPending always reads their current values. Update calls report back only through
 * checkLoginMessage. An effect keyed on that message shows the notice and reloads every list.
 */
package vn.zalnerel.smartkitchenmanager

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.sunmi.peripheral.printer.SunmiPrinterService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.InetSocketAddress
import java.net.Socket

/**
 * The kitchen screen: the dishes not yet served with the table map, the served dishes and the
 * sold-out list, for the kitchen in mabep ("maBep|tenBep").
 */
@Composable
fun MyTabView(
    viewModel: GeneralModel,
    mabep: MutableState<String>,
    cid: String,
    storeid: String,
    tk: String,
    makv: MutableState<String>,
    maban: MutableState<String>,
    tenmon: MutableState<String>,
    banclick: MutableState<Boolean>,
    item_click: MutableState<Boolean>,
    ip_printer: MutableState<String>,
    port_printer: MutableState<Int>,
    sunmiPrinterService: MutableState<SunmiPrinterService?>,
    mayin_sunmi: MutableState<Boolean>
) {
    val context = LocalContext.current
    // The preferences file the tests read through prefs(); this screen writes "mabep",
    // "ip_printer", "port_printer" and "sunmi" into it.
    val sharedPreferences = context.getSharedPreferences("Zalnerel_SKM", Context.MODE_PRIVATE)
    val scope = rememberCoroutineScope()
    val cid_color = getColorFromResource(R.color.cid_color)
    // The index of the selected tab, from 0 to 2, which picks the branch of the when below;
    // remember resets it to 0 when the screen leaves composition.
    var tab by remember { mutableStateOf(0) }
    // The sold-out search text; the effect below sends it again after each update so the reloaded
    // list keeps the same filter.
    var timKiem by remember { mutableStateOf("") }
    var thongbaoMessage by remember { mutableStateOf("") }
    var showDialog_Thongbao by remember { mutableStateOf(false) }
    var showDialog_Bep by remember { mutableStateOf(false) }
    var showDialog_Printer by remember { mutableStateOf(false) }
    // Reading .value here subscribes this composable, so each new answer from the model recomposes
    // the screen.
    val checkLoginMessage = viewModel.checkLoginMessage.value
    // A null list is treated as empty, so "not loaded yet" and "no pending lines" both reach the
    // loading screen below.
    val lines = viewModel.load_ds_hanghoa_skm_newData.value.orEmpty()

    // The not-served list as MainActivity's 30-second loop loads it, with the table and dish filters.
    fun loadPending() = viewModel.load_ds_hanghoa_skm_new(
        cid, "ChuaPV", mabep.value,
        if (banclick.value) makv.value else "",
        if (banclick.value) maban.value else "",
        if (item_click.value) tenmon.value else "",
        false, storeid
    )

    // Refreshes the table map, the filtered pending list, and the served list; the served list
    // always goes out with empty table and dish filters.
    fun reload() {
        viewModel.load_sodoban(cid, storeid, mabep.value)
        loadPending()
        viewModel.load_ds_hanghoa_skm_dapv(cid, "DaPV", mabep.value, "", "", "", false, storeid)
    }

    // Every message, whether a server answer or a print error, goes through this one dialog.
    fun notice(message: String) {
        thongbaoMessage = message
        showDialog_Thongbao = true
    }

    // The update calls answer through checkLoginMessage; the lists reload after each answer.
    LaunchedEffect(checkLoginMessage) {
        // An empty message does nothing, so the effect acts only when a real answer arrives.
        if (checkLoginMessage.isNotEmpty()) {
            notice(checkLoginMessage)
            viewModel.resetCheckLoginMessage()
            // After a serve or sold-out update, every list is reloaded, including the sold-out
            // list, which reload() leaves out.
            reload()
            viewModel.load_ds_hanghoa_skm_monhet(cid, storeid, timKiem)
        }
    }
    if (showDialog_Thongbao) {
        showDialog_Thongbao(thongbaoMessage, onDismiss = { showDialog_Thongbao = false })
    }
    // The Bếp button sets the flag and starts the load at the same time, so the dialog appears
    // only once load_ds_bepData is non-null; an earlier list, if one is held, shows at once.
    val beps = viewModel.load_ds_bepData.value
    if (showDialog_Bep && beps != null) {
        show_Dialog_Bep(beps, onDismiss = { bep ->
            showDialog_Bep = false
            if (bep != null) {
                // Stored as "maBep|tenBep", for example "02|Bếp nóng"; the whole string goes to
                // the server as maBep, and the header shows only the part after "|".
                mabep.value = "${bep.maBep}|${bep.tenBep}"
                // apply() writes in the background; the in-memory mabep is already set, so the
                // reload below uses the new kitchen.
                sharedPreferences.edit().putString("mabep", mabep.value).apply()
                reload()
            }
        })
    }
    if (showDialog_Printer) {
        // A null result means the dialog was dismissed; the Sunmi flag is then ignored and nothing
        // is saved.
        show_Dialog_Printer(ip_printer.value, port_printer.value, mayin_sunmi.value, onDismiss = { result, sunmi ->
            showDialog_Printer = false
            if (result != null) {
                ip_printer.value = result.ip_printer
                port_printer.value = result.port_printer
                mayin_sunmi.value = sunmi
                sharedPreferences.edit()
                    .putString("ip_printer", result.ip_printer)
                    .putInt("port_printer", result.port_printer)
                    .putBoolean("sunmi", sunmi)
                    .apply()
            }
        })
    }

    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth().background(cid_color),
            verticalAlignment = Alignment.CenterVertically
        ) {
            TextButton(onClick = {
                showDialog_Bep = true
                viewModel.load_ds_bep(cid, storeid)
            }) {
                // substringAfter returns the whole string when there is no "|", so a value without
                // a separator is shown unchanged.
                Text("Bếp: ${mabep.value.substringAfter("|")}", color = Color.White, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.weight(1f))
            TextButton(onClick = { showDialog_Printer = true }) {
                Text("Máy in", color = Color.White)
            }
        }
        TabRow(selectedTabIndex = tab, containerColor = cid_color, contentColor = Color.White) {
            listOf("Chưa phục vụ", "Đã phục vụ", "Món hết").forEachIndexed { index, title ->
                Tab(selected = tab == index, onClick = { tab = index }, text = { Text(title) })
            }
        }
        when (tab) {
            0 -> {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    LazyRow(modifier = Modifier.weight(1f)) {
                        // One chip per table, labelled for example "A - 01: 2"; orange marks
                        // monMoi and green marks the rest, and a black border marks the filtered
                        // table.
                        items(viewModel.load_sodobanData.value.orEmpty()) { ban ->
                            val selected = banclick.value && makv.value == ban.maKV && maban.value == ban.maBan
                            Text(
                                text = "${ban.maKV} - ${ban.maBan}: ${formatThousand(ban.tongSL)}",
                                modifier = Modifier
                                    .padding(4.dp)
                                    .clip(RoundedCornerShape(8.dp))
                                    .background(getColorFromResource(if (ban.monMoi) R.color.orange else R.color.cid_green))
                                    .then(if (selected) Modifier.border(3.dp, Color.Black, RoundedCornerShape(8.dp)) else Modifier)
                                    .clickable {
                                        // Tapping the filtered table clears the filter but keeps
                                        // makv and maban; loadPending then sends empty strings
                                        // because banclick is false.
                                        if (selected) {
                                            banclick.value = false
                                        } else {
                                            // Only one table filters at a time; tapping another
                                            // table replaces the old one.
                                            makv.value = ban.maKV
                                            maban.value = ban.maBan
                                            banclick.value = true
                                        }
                                        // Reloads straight away with the new filter rather than
                                        // waiting for the next periodic load.
                                        loadPending()
                                    }
                                    .padding(12.dp),
                                color = Color.White
                            )
                        }
                    }
                    // Prints the pending lines as currently filtered, the same list shown below.
                    Button(
                        onClick = {
                            val ticket = kitchenTicket(mabep.value, lines)
                            if (mayin_sunmi.value) {
                                val service = sunmiPrinterService.value
                                // The Sunmi path calls the service on the click thread; without a
                                // bound service it shows a notice and prints nothing.
                                if (service == null) notice("Chưa kết nối máy in Sunmi") else service.printText(ticket)
                            } else {
                                // The network path connects and writes on the IO dispatcher with a
                                // 5000 ms connect timeout. runCatching turns any failure into a
                                // value, which is checked back on the main thread.
                                scope.launch {
                                    val error = withContext(Dispatchers.IO) {
                                        runCatching {
                                            Socket().use { socket ->
                                                socket.connect(InetSocketAddress(ip_printer.value, port_printer.value), 5000)
                                                // removeAccent lets the ticket reach the socket as
                                                // plain ASCII, which the printer test checks.
                                                // Closing the socket through use() ends the stream
                                                // on the printer side.
                                                socket.getOutputStream().write(removeAccent(ticket).toByteArray())
                                            }
                                        }.exceptionOrNull()
                                    }
                                    // A null error means the bytes were written; success shows no
                                    // notice.
                                    if (error != null) notice("In thất bại: ${error.message}")
                                }
                            }
                        },
                        modifier = Modifier.padding(4.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = cid_color)
                    ) {
                        Text("In phiếu")
                    }
                }
                // Any empty list, whether not loaded yet or truly empty, shows the loading screen
                // instead of the list.
                if (lines.isEmpty()) {
                    LoadingCircleScreen()
                } else {
                    LazyColumn {
                        // Tapping a dish name toggles the dish filter the same way a table chip
                        // toggles the table filter.
                        items(lines) { line ->
                            HangHoaRow(line, onClickTen = {
                                if (item_click.value && tenmon.value == line.tenHang) {
                                    item_click.value = false
                                } else {
                                    tenmon.value = line.tenHang
                                    item_click.value = true
                                }
                                loadPending()
                            }) {
                                Button(
                                    onClick = { viewModel.updatephucvu(cid, "DaPV", line.id, tk) },
                                    colors = ButtonDefaults.buttonColors(containerColor = cid_color)
                                ) {
                                    Text("Phục vụ")
                                }
                            }
                        }
                    }
                }
            }
            // Served lines get no filter and an empty action slot, so nothing here can change
            // them.
            1 -> LazyColumn {
                items(viewModel.load_ds_hanghoa_skm_dapvData.value.orEmpty()) { line ->
                    HangHoaRow(line, onClickTen = {}) {}
                }
            }
            else -> Column {
                TextField(
                    value = timKiem,
                    onValueChange = {
                        timKiem = it
                        viewModel.load_ds_hanghoa_skm_monhet(cid, storeid, it)
                    },
                    modifier = Modifier.fillMaxWidth().padding(8.dp),
                    label = { Text("Tìm món") },
                    colors = TextFieldDefaults.textFieldColors(
                        containerColor = getColorFromResource(R.color.cid_blue1),
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent,
                    )
                )
                LazyColumn {
                    items(viewModel.load_ds_hanghoa_skm_monhetData.value.orEmpty()) { mon ->
                        val het = mon.trangThai == "HetMon"
                        Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text(mon.tenHang, modifier = Modifier.weight(1f))
                            Text(mon.trangThai, modifier = Modifier.padding(8.dp), color = getColorFromResource(if (het) R.color.orange else R.color.cid_green))
                            // The button sends the opposite status; any trangThai other than
                            // "HetMon" counts as available, so its button sends "HetMon".
                            Button(
                                onClick = { viewModel.updatehetmon(cid, if (het) "ConMon" else "HetMon", mon.maHang, storeid) },
                                colors = ButtonDefaults.buttonColors(containerColor = cid_color)
                            ) {
                                Text(if (het) "Còn món" else "Hết món")
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * The row layout shared by the pending and served tabs: a 90 dp time column, the dish details, and
 * a trailing action slot supplied by the caller.
 */
@Composable
fun HangHoaRow(line: LoadHangHoaNewResult, onClickTen: () -> Unit, action: @Composable () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.width(90.dp)) {
            Text(line.gio)
            Text("${formatThousand(line.soPhut)} phút", color = getColorFromResource(R.color.orange))
        }
        Column(modifier = Modifier.weight(1f)) {
            Text(line.tenHang, modifier = Modifier.clickable { onClickTen() }, fontWeight = FontWeight.Bold)
            // sl is this line's quantity and tongSL the total shown beside it, both
            // thousand-formatted.
            Text("${formatThousand(line.sl)} ${line.maDVT} (tổng ${formatThousand(line.tongSL)})")
            Text("Bàn ${line.maKV} - ${line.maBan}  ${line.ghiChu}")
            Text(line.nvTao)
        }
        // The pending tab puts the Phục vụ button here; the served tab passes an empty slot.
        action()
    }
}

/**
 * The text of a kitchen ticket: the kitchen, the tables of the lines and the time, then one line a dish.
 */
fun kitchenTicket(mabep: String, lines: List<LoadHangHoaNewResult>): String {
    // Tables are deduplicated in order and joined with ", ": lines at A-01, A-01 and A-02 give "A
    // - 01, A - 02".
    val ban = lines.map { "${it.maKV} - ${it.maBan}" }.distinct().joinToString()
    val ticket = StringBuilder("Bếp: ${mabep.substringAfter("|")}\nBàn: $ban\n${getCurrentTime()}\n--------------------------------\n")
    for (line in lines) {
        ticket.append("${line.tenHang} x ${formatThousand(line.sl)} ${line.maDVT}\n")
        // A note goes on its own line indented by two spaces, as in "Phở bò x 2 Tô\n  ít hành".
        if (line.ghiChu.isNotEmpty()) ticket.append("  ${line.ghiChu}\n")
    }
    // The ticket ends with three extra line breaks after the last dish.
    return ticket.append("\n\n\n").toString()
}

/**
 * Kitchen picker in the look of the store picker; dismissing without a choice hands back null.
 */
@Composable
fun show_Dialog_Bep(beps: List<Load_ds_bepResult>, onDismiss: (Load_ds_bepResult?) -> Unit) {
    // Dismissing passes null, and the caller then keeps its current kitchen.
    DialogCard("Chọn bếp", onDismissRequest = { onDismiss(null) }) {
        for (bep in beps) {
            Text(
                text = bep.tenBep,
                modifier = Modifier.fillMaxWidth().clickable { onDismiss(bep) }.padding(12.dp)
            )
        }
    }
}

/**
 * Printer settings: confirming hands back the typed IP and port with the Sunmi flag; dismissing
 * hands back null.
 */
@Composable
fun show_Dialog_Printer(ip_printer: String, port_printer: Int, mayin_sunmi: Boolean, onDismiss: (PrinterResult?, Boolean) -> Unit) {
    // remember has no keys, so the fields take their values only on first composition; the dialog
    // leaves composition when it closes, so each opening starts from the saved settings.
    val ip = remember { mutableStateOf(ip_printer) }
    val port = remember { mutableStateOf(port_printer.toString()) }
    val isSunmiPrinterChecked = remember { mutableStateOf(mayin_sunmi) }
    // Dismissing reports null with the current switch state; the caller saves nothing in that
    // case.
    DialogCard("Cài đặt máy in", onDismissRequest = { onDismiss(null, isSunmiPrinterChecked.value) }) {
        TextField(value = ip.value, onValueChange = IpInputChange(ip), modifier = Modifier.padding(8.dp), label = { Text("IP máy in") })
        TextField(value = port.value, onValueChange = PortInputChange(port), modifier = Modifier.padding(8.dp), label = { Text("Port") })
        Row(modifier = Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("Máy in Sunmi", modifier = Modifier.weight(1f))
            Switch(checked = isSunmiPrinterChecked.value, onCheckedChange = { SunmiCheckedToggle(isSunmiPrinterChecked)() })
        }
        Button(
            onClick = PrinterConfirm(onDismiss, ip, port, isSunmiPrinterChecked),
            modifier = Modifier.padding(8.dp).align(Alignment.CenterHorizontally),
            colors = ButtonDefaults.buttonColors(containerColor = getColorFromResource(R.color.cid_color))
        ) {
            Text("Xác nhận")
        }
    }
}

@Composable
private fun DialogCard(title: String, onDismissRequest: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // The shared frame for both dialogs: a white rounded box 350 dp wide with a title bar in
    // cid_color. Content runs in a ColumnScope, so callers can use align, as the confirm button
    // does.
    Dialog(onDismissRequest = onDismissRequest) {
        Box(
            modifier = Modifier
                .wrapContentHeight()
                .padding(16.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(Color.White)
        ) {
            Column(modifier = Modifier.width(350.dp), verticalArrangement = Arrangement.Top) {
                Text(
                    text = title,
                    modifier = Modifier.fillMaxWidth().background(getColorFromResource(R.color.cid_color)).padding(16.dp),
                    color = Color.White,
                    fontWeight = FontWeight.Bold
                )
                content()
            }
        }
    }
}
