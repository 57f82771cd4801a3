package com.pz.life.android

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.MediaFormat
import android.net.Uri
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class MediaProcessorPluginTest {
    private val dir get() = RuntimeEnvironment.getApplication().cacheDir
    private val p = MediaProcessorPlugin
    private val none get() = File(dir, "none").path

    @Before
    fun setUp() {
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        start()
    }

    private fun bmp(w: Int, h: Int) = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)

    private fun file(b: Bitmap) = File.createTempFile("img", ".png", dir)
        .apply { outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) } }.path

    private fun run(start: (ResultCallback, String) -> Unit): Pair<Int, Bitmap?> {
        var r: Int? = null
        val out = File.createTempFile("out", "", dir).apply { delete() }.path
        start({ r = it }, out)
        return untilCalled { r } to BitmapFactory.decodeFile(out)
    }

    private fun size(b: Bitmap?) = b?.let { it.width to it.height }

    @Test
    fun photoThumbnail() {
        assertEquals(0 to (368 to 184), run { c, o -> p.generatePhotoThumbnail(file(bmp(800, 400)), c, o) }.let { it.first to size(it.second) })
        File(dir, "bad").writeText("not an image")
        assertEquals(-1 to null, run { c, o -> p.generatePhotoThumbnail(File(dir, "bad").path, c, o) })
    }

    @Test
    fun photoRegionThumbnail() {
        val src = bmp(2000, 1000).apply {
            setPixels(IntArray(2_000_000) { if (it % 2000 < 1000) Color.BLUE else Color.RED }, 0, 2000, 0, 0, 2000, 1000)
        }
        val (r, b) = run { c, o -> p.generatePhotoThumbnail(file(src), 1000, 0, 1000, 800, c, o) }
        assertEquals(0 to (368 to 294), r to size(b))
        assertEquals(Color.RED, b!!.getPixel(0, 0))
        assertEquals(-1, run { c, o -> p.generatePhotoThumbnail(none, 0, 0, 1, 1, c, o) }.first)
    }

    @Test
    fun videoThumbnails() {
        val v = File(dir, "v.mp4").apply { writeText("video") }.path
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(v), 1, bmp(1000, 500))
        val (r, b) = run { c, o -> p.generateVideoThumbnail(v, c, o) }
        assertEquals(0 to (368 to 184), r to size(b))
        val (r2, b2) = run { c, o -> p.generateVideoThumbnail(v, 0, 0, 400, 500, c, o) }
        assertEquals(0 to (294 to 368), r2 to size(b2))
        assertEquals(-1, run { c, o -> p.generateVideoThumbnail(none, c, o) }.first)
        assertEquals(-1, run { c, o -> p.generateVideoThumbnail(none, 0, 0, 1, 1, c, o) }.first)
    }

    @Test
    fun croppedPhoto() {
        val (r, b) = run { c, o -> p.processCroppedPhoto(file(bmp(3000, 2000)), 100, 100, 2000, 1500, c, o) }
        assertEquals(0 to (1080 to 810), r to size(b))
        assertEquals(-1, run { c, o -> p.processCroppedPhoto(none, 0, 0, 1, 1, c, o) }.first)
    }

    @Test
    fun trimAudio() {
        val a = File(dir, "a.m4a").apply { writeText("audio") }.path
        val ds = DataSource.toDataSource(a)
        ShadowMediaExtractor.addTrack(ds, MediaFormat.createVideoFormat("video/avc", 8, 8), ByteArray(10))
        val f = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2)
        f.setLong(MediaFormat.KEY_DURATION, 90_000_000)
        ShadowMediaExtractor.addTrack(ds, f, ByteArray(3000))
        var r: Int? = null
        val out = File(dir, "t.m4a")
        p.trimAudio(a, 60, out.path) { r = it }
        assertEquals(0, untilCalled { r })
        assertEquals(3000, out.length())
    }

    @Test
    fun transcode() {
        var r: Int? = null
        p.transcodeVideo(none, File(dir, "o.mp4").path) { r = it }
        assertEquals(-1, untilCalled { r })
        assertTrue(sentToGame().any { "Video transcode failed" in it })
        r = null
        p.transcodeVideo(File(dir, "v.mp4").apply { writeText("video") }.path, File(dir, "o.mp4").path) { r = it }
        assertEquals(0, untilCalled { r })
    }

    @Test
    fun bitmapRules() {
        val b = bmp(100, 50)
        assertSame(b, b.crop(0, 0, 100, 50))
        assertSame(b, b.crop(50, 0, 60, 50))
        assertSame(b, b.crop(0, 0, 0, 10))
        assertEquals(60 to 40, size(bmp(100, 50).crop(40, 10, 60, 40)))
        assertSame(b, b.scaleDown(100))
        assertEquals(50 to 25, size(b.scaleDown(50)))
        assertEquals(50 to 100, size(b.rotate(90)))
        assertEquals(100 to 50, size(b.rotate(180)))
        Robolectric.setupContentProvider(MediaTypes::class.java, "t")
        val cr = RuntimeEnvironment.getApplication().contentResolver
        assertTrue(cr.isImage(Uri.parse("content://t/a.jpg")))
        assertFalse(cr.isImage(Uri.parse("content://t/a.gif")))
        assertFalse(cr.isImage(Uri.parse("content://t/a.x")))
    }
}
