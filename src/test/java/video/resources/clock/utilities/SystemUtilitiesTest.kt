/*
 * Tests this package's extension functions against a Robolectric application context: object
 * serialization, Base64 and TAG naming, reading an adapter's items, the mock flag of a location,
 * and appending lines to a log file.
 */
package video.resources.clock.utilities

import android.location.Location
import android.os.Environment
import android.widget.ArrayAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.io.NotSerializableException

@RunWith(RobolectricTestRunner::class)
class SystemUtilitiesTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun serializeRoundTripsAndRefusesWhatIsNotSerializable() {
        val value = arrayListOf("x", 42)
        // The list mixes a String and an Int, so the round trip must keep element types, not only
        // text.
        assertEquals(value, value.serialize().deserialize())
        try {
            Any().serialize()
            throw AssertionError("not Serializable yet serialized")
        } catch (expected: NotSerializableException) {
        }
    }

    @Test
    fun encodesAndNames() {
        // The expected encoding ends with a line break, so the encoder appends one.
        assertEquals("aGVsbG8gd29ybGQ=\n", "hello world".toByteArray().toBase64())
        // TAG yields the receiver's simple class name.
        assertEquals("String", "x".TAG())
    }

    @Test
    fun getElementsKeepsTheOrder() {
        val adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, listOf("a", "b", "c"))
        assertEquals(listOf("a", "b", "c"), adapter.getElements())
    }

    @Test
    fun isMockFollowsTheFix() {
        val fix = Location("gps")
        assertFalse(fix.isMock(context))
        fix.setMock(true)
        assertTrue(fix.isMock(context))
    }

    @Test
    fun writeToFileAppendsToTheDaysFile() {
        assertTrue("first".writeToFile())
        assertTrue("second".writeToFile())
        val dir = File(Environment.getExternalStorageDirectory(), "Android/data/video.resources/files")
        // single() fails if the two writes made two files, so both must append to the same file.
        val file = dir.listFiles()!!.single()
        // The file name is checked by pattern, not matched exactly.
        assertTrue(file.name, file.name.matches(Regex("3globe[^/:]+log\\.txt")))
        assertEquals(listOf("first", "second"), file.readLines())
    }
}
