package com.pz.life.android

import android.app.Activity
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.RandomAccessFile
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory

class MediaTypes : ContentProvider() {
    override fun onCreate() = true
    override fun getType(u: Uri) =
        mapOf("jpg" to "image/jpeg", "mp4" to "video/mp4", "gif" to "image/gif")[u.path!!.substringAfterLast('.')]
    override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
    override fun insert(u: Uri, v: ContentValues?) = null
    override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
}

fun <T> untilCalled(get: () -> T?): T {
    val end = System.currentTimeMillis() + 20000
    while (true) {
        idle()
        get()?.let { return it }
        check(System.currentTimeMillis() < end) { "no callback" }
        Thread.sleep(5)
    }
}

@RunWith(RobolectricTestRunner::class)
class MediaPickerPluginTest {
    private val cache get() = RuntimeEnvironment.getApplication().cacheDir
    private val media get() = File(cache, "media")
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(MediaTypes::class.java, "t")
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        activity = start().get()
    }

    private fun uri(n: String) = Uri.parse("content://t/$n").also { u ->
        shadowOf(activity.contentResolver).registerInputStreamSupplier(u) { File(cache, n).takeIf { it.exists() }?.inputStream() }
    }

    private fun pick(multiple: Boolean, video: Boolean, data: Intent): Pair<Array<String>?, Int> {
        var r: Pair<Array<String>?, Int>? = null
        val cb = StringArrayAndResultCallback { s, i -> r = s to i }
        if (multiple) MediaPickerPlugin.pickMultipleMedia(video, cb) else MediaPickerPlugin.pickMedia(video, cb)
        val sa = shadowOf(activity)
        val req = sa.nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_PICK_IMAGES, req.intent.action)
        assertEquals(if (video) null else "image/*", req.intent.type)
        if (multiple) assertEquals(9, req.intent.getIntExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 0))
        sa.receiveResult(req.intent, Activity.RESULT_OK, data)
        return untilCalled { r }
    }

    @Test
    fun pickImageTurnsItUpright() {
        val src = File(cache, "p.jpg")
        src.outputStream().use { Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        ExifInterface(src).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "6"); saveAttributes() }
        val (paths, res) = pick(false, false, Intent().setData(uri("p.jpg")))
        assertEquals(0, res)
        val out = File(paths!!.single())
        assertEquals(media, out.parentFile)
        assertTrue(out.name.endsWith(".jpeg"))
        val b = BitmapFactory.decodeFile(out.path)
        assertEquals(100 to 200, b.width to b.height)
        assertEquals(listOf(out), media.listFiles()!!.toList())
    }

    @Test
    fun pickMultipleCopiesOtherMediaAsTheyAre() {
        File(cache, "v.mp4").writeBytes(ByteArray(3000) { it.toByte() })
        File(cache, "a.gif").writeText("GIF89a not decoded")
        val data = Intent().apply {
            clipData = ClipData.newRawUri(null, uri("v.mp4")).apply { addItem(ClipData.Item(uri("a.gif"))) }
        }
        val (paths, res) = pick(true, true, data)
        assertEquals(0, res)
        assertEquals(listOf(".mp4", ".gif"), paths!!.map { "." + it.substringAfterLast('.') })
        assertArrayEquals(File(cache, "v.mp4").readBytes(), File(paths[0]).readBytes())
        assertArrayEquals(File(cache, "a.gif").readBytes(), File(paths[1]).readBytes())
    }

    @Test
    fun tooBigOrFailedPick() {
        RandomAccessFile(File(cache, "big.mp4"), "rw").use { it.setLength(100L * 1024 * 1024 + 1) }
        val (p, res) = pick(false, true, Intent().setData(uri("big.mp4")))
        assertEquals(null to -2, p to res)
        assertEquals(0, media.listFiles()!!.size)
        val (p2, res2) = pick(false, true, Intent().setData(uri("missing.mp4")))
        assertEquals(null to -1, p2 to res2)
    }

    @Test
    fun leftoversRemovedOnCreate() {
        media.mkdirs()
        File(media, "old.jpeg").writeText("x")
        start()
        assertEquals(0, media.listFiles()!!.size)
    }
}
