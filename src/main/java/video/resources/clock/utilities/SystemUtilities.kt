/*
 * Extension helpers for an Android app that turn Java-serialized objects into Base64 text and
 * back, copy an adapter's items into a list, tell whether a location fix is mocked, and append
 * lines to a daily log file on external storage. The helpers share no state. The log writer names
 * its file with toDateFileFormat, so calls made on the same day append to the same file.
 */
package video.resources.clock.utilities

import android.content.Context
import android.location.Location
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.util.Base64
import android.widget.ArrayAdapter

import java.io.BufferedWriter
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

const val PHONE = false
const val TABLET = true

/**
 * Gives null when the receiver's class has no simple name, such as an anonymous class.
 */
fun Any.TAG() : String? {
    return this::class.simpleName
}

/**
 * Reverses serialize: it Base64-decodes, then reads one object, which the caller must cast;
 * malformed input throws.
 */
fun String.deserialize(): Any {
    val data = Base64.decode(this, Base64.DEFAULT)
    val ois = ObjectInputStream(ByteArrayInputStream(data))
    val o = ois.readObject()
    ois.close()
    return o
}

/**
 * The receiver must be Serializable or writeObject throws.
 */
fun Any.serialize(): String {
    val serialObject = ByteArrayOutputStream()
    val objectOutputStream = ObjectOutputStream(serialObject)
    objectOutputStream.writeObject(this)
    objectOutputStream.close()
    return Base64.encodeToString(serialObject.toByteArray(), Base64.DEFAULT)
}

fun <T> ArrayAdapter<T>.getElements(): ArrayList<T> {
    val list = arrayListOf<T>()
    // When count is 0 the range is empty and an empty list returns; a null item makes the !!
    // throw.
    for (index in 0..this.count - 1) {
        list.add(this.getItem(index)!!)
    }
    return list
}

fun ByteArray.toBase64(): String {
    return Base64.encodeToString(this, Base64.DEFAULT)
}

/**
 * Before API 18 this reads the global mock-location setting instead of the fix itself, so a null
 * setting also counts as mocked.
 */
fun Location.isMock(context: Context) =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        this.isFromMockProvider
    else
        Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ALLOW_MOCK_LOCATION
        ) != "0"

/**
 * The day as text safe in a file name, so all calls of one day share one log file.
 */
fun Date.toDateFileFormat(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(this)

fun String.writeToFile(): Boolean {

    var success = true

    val filename = "3globe" + Date().toDateFileFormat() + "log.txt"

    val path =
        File(Environment.getExternalStorageDirectory().toString() + "/Android/data/video.resources/files")
    if (!path.exists()) {
        // Make it, if it doesn't exist
        path.mkdirs()
    }
    val file =
        File(Environment.getExternalStorageDirectory().toString() + "/Android/data/video.resources/files/", filename)

    // If creation fails, success turns false but the write is still tried.
    if (!file.exists()) {
        try {
            // Make it, if it doesn't exist
            file.createNewFile()
        } catch (err: IOException) {
            err.printStackTrace()
            success = false
        }
    }

    try {
        // Opened in append mode; use closes the writer even when append throws.
        BufferedWriter(FileWriter(file, true)).use { bw ->
            bw.append(this)
            bw.newLine()
        }
    } catch (err: IOException) {
        err.printStackTrace()
        success = false
    }

    return success
}
