/*
 * Tests SessionImpl built from FolderCamera, PulseRateEngine, CentreRegionAnalyzer and
 * LicenseService, with every event and image recorded. They cover readiness, timed and manual
 * stops, races with the start worker, termination, image regions, recording folders, refused
 * starts, processor errors and disconnects. Waits poll real time because the session works on its
 * own threads.
 */
package com.elralor.sdk.session

import android.graphics.Rect
import android.graphics.RectF
import android.os.Looper
import com.elralor.sdk.MonitorContext
import com.elralor.sdk.SessionConfig
import com.elralor.sdk.SessionEvent
import com.elralor.sdk.SessionEventType
import com.elralor.sdk.SessionEventType.ERROR
import com.elralor.sdk.SessionEventType.SESSION_STATE
import com.elralor.sdk.SessionUtils
import com.elralor.sdk.SessionUtils.CoordinateSystem
import com.elralor.sdk.StartGuard
import com.elralor.sdk.api.HealthMonitorException
import com.elralor.sdk.api.alerts.ErrorData
import com.elralor.sdk.api.alerts.WarningData
import com.elralor.sdk.api.images.ImageData
import com.elralor.sdk.api.session.SessionState.*
import com.elralor.sdk.internal.MeasurementInfo
import com.elralor.sdk.stubs.CentreRegionAnalyzer
import com.elralor.sdk.stubs.FolderCamera
import com.elralor.sdk.stubs.LicenseService
import com.elralor.sdk.stubs.PulseRateEngine
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SessionImplTest {
  /**
   * Its root is the recording directory, removed after each test.
   */
  @get:Rule val recordings = TemporaryFolder()
  private val events = CopyOnWriteArrayList<SessionEvent>()
  private val images = CopyOnWriteArrayList<ImageData>()
  /**
   * A field so that tests can pass it as the reporting processor to onWarning and
   * onProcessorError.
   */
  private val processor = PulseRateEngine()
  private lateinit var session: SessionImpl

  /**
   * Durations run from 1 to 60 seconds. The guard defaults to a separate LicenseService from the
   * one in the third slot.
   */
  private fun create(guard: StartGuard = LicenseService(), recording: Boolean = false): SessionImpl {
    val license = LicenseService()
    val config = SessionConfig(EnabledVitalSigns(), recording, recordings.root.path, 1, 60)
    session = SessionImpl(MonitorContext(FolderCamera(), config, CoordinateSystem.IMAGE), processor, license,
        { events += it }, guard, CentreRegionAnalyzer(), { images += it })
    return session
  }

  /** A session whose measurements begin behind the licence stand-in. */
  private fun ready(recording: Boolean = false) = create({}, recording).also { await("READY") { it.state == READY } }

  /**
   * Unlike JsSide's wait, this never idles the main looper.
   */
  private fun await(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
      assertTrue("waiting for $what", System.currentTimeMillis() < end)
      Thread.sleep(20)
    }
  }

  /**
   * Relies on the session naming its worker threads start_thread and stop_thread.
   */
  private fun threadsEnded() = await("start and stop threads to end") {
    Thread.getAllStackTraces().keys.none { it.name == "start_thread" || it.name == "stop_thread" }
  }
  private fun states() = events.filter { it.type == SESSION_STATE }.map { it.data }
  private fun data(type: SessionEventType) = events.filter { it.type == type }.map { it.data }
  private fun errors() = data(ERROR).map { (it as ErrorData).domain + " " + it.code }
  /**
   * Renders a thrown HealthMonitorException as "DOMAIN code", for example "LICENSE 1001".
   */
  private fun code(block: () -> Unit) = assertThrows(HealthMonitorException::class.java, block).let { "${it.domain} ${it.errorCode}" }

  /**
   * Terminates after each test so that no camera keeps delivering frames into the next one.
   */
  @After fun terminate() { if (::session.isInitialized) session.terminate() }

  @Test fun createdSessionIsReadyOnceTheCameraIs() {
    create()
    assertEquals(INITIALIZING, states().first())
    await("READY") { session.state == READY }
    assertEquals(listOf(INITIALIZING, READY), states())
    assertEquals(listOf("LICENSE 1001"), errors())
  }

  @Test fun measurementStopsItselfAfterItsDurationWithThePulseOfTheFrames() {
    ready().start(2)
    await("a live pulse") { data(SessionEventType.VITAL_SIGN).isNotEmpty() }
    val info = data(SessionEventType.MEASUREMENT_START).single() as MeasurementInfo
    assertEquals(2L, info.duration)
    // Advancing the main looper clock by the 2 seconds fires the session's stop. The pulse of the
    // frames comes out at 75.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    await("FINAL_RESULTS") { data(SessionEventType.FINAL_RESULTS).isNotEmpty() }
    val results = data(SessionEventType.FINAL_RESULTS).single() as FinalResults
    assertEquals(75.0, results.results.vitalSigns.single().value, 0.001)
    assertEquals(null, results.errorCode)
    assertEquals(listOf(INITIALIZING, READY, STARTING, PROCESSING, STOPPING, READY), states())
  }

  @Test fun stopEndsTheMeasurementAndNothingRunningGives6005() {
    ready().start(30)
    await("PROCESSING") { session.state == PROCESSING }
    session.stop()
    await("READY") { states().takeLast(2) == listOf(STOPPING, READY) }
    assertEquals(1, data(SessionEventType.FINAL_RESULTS).size)
    // A second stop with nothing running is refused as SESSION 6005.
    assertEquals("SESSION 6005", code { session.stop() })
    threadsEnded()
  }

  @Test fun errorOrTerminateBeforeTheStartWorkerRunsIsKept() {
    // Holding measurementLock keeps the start worker from proceeding, so onError and terminate
    // land before it runs.
    val lock = BaseSession::class.java.getDeclaredField("measurementLock").apply { isAccessible = true }.get(ready())
    val crashes = CopyOnWriteArrayList<Throwable>()
    // Collects crashes on the session's threads, which would otherwise go unseen; the finally
    // restores the default handler.
    Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
    try {
      synchronized(lock) { session.start(30); session.onError(ErrorData("PPG_DEVICE", 8001)) }
      threadsEnded()
      // The error leaves the session READY, with no measurement started.
      assertEquals(READY, session.state)
      assertTrue(data(SessionEventType.MEASUREMENT_START).isEmpty())
      synchronized(lock) { session.start(30); session.terminate() }
      threadsEnded()
      assertEquals(listOf<Throwable>(), crashes)
    } finally {
      Thread.setDefaultUncaughtExceptionHandler(null)
    }
  }

  @Test fun terminateStopsTheCameraAndReleasesAll() {
    ready().terminate()
    assertEquals(listOf(TERMINATING, TERMINATED), states().takeLast(2))
    // Lets any frames already in flight land before counting; none may follow in the next 300 ms.
    Thread.sleep(200)
    val shown = images.size
    Thread.sleep(300)
    assertEquals(shown, images.size)
    // Terminating twice emits nothing after TERMINATED and does not throw.
    session.terminate()
    assertEquals(TERMINATED, states().last())
  }

  @Test fun eachFrameBecomesImageDataWithItsPixelRoi() {
    ready()
    await("a frame") { images.isNotEmpty() }
    // The analyser's fractional region in frame pixels, unmirrored under IMAGE.
    assertEquals(Rect(4, 4, 12, 12), images[0].roi)
    assertEquals(CentreRegionAnalyzer.VALID, images[0].validity)
  }

  @Test fun toPixelRectInEachCoordinateSystem() {
    val roi = RectF(0.1f, 0.2f, 0.5f, 0.6f)
    // Height 50 turns 0.2 and 0.6 into 10 and 30; mirroring changes only x.
    assertEquals(Rect(10, 10, 50, 30), SessionUtils.toPixelRect(roi, 100, 50, CoordinateSystem.IMAGE))
    assertEquals(Rect(50, 10, 90, 30), SessionUtils.toPixelRect(roi, 100, 50, CoordinateSystem.MIRRORED))
  }

  @Test fun recordingGivesEachMeasurementItsFolderAndAReusedOneGives5001() {
    ready(recording = true).start(30)
    await("PROCESSING") { session.state == PROCESSING }
    val info = data(SessionEventType.MEASUREMENT_START).single() as MeasurementInfo
    session.stop()
    await("READY") { session.state == READY }
    // Recording puts samples.csv in a folder named after the measurement.
    assertTrue(File(recordings.root, info.name + "/samples.csv").isFile)
    // Reusing a finished measurement's name makes the next start fail asynchronously with RECORDER
    // 5001, leaving the session in READY.
    session.measurementName = info.name
    session.start(30)
    await("5001") { "RECORDER 5001" in errors() }
    assertEquals(READY, session.state)
  }

  @Test fun startIsRefusedWhenNotReadyOutOfBoundsOrUnlicensed() {
    create()
    await("READY") { session.state == READY }
    // Bounds are checked before the licence. 0 and 61 lie outside 1 to 60, while 60 reaches the
    // licence refusal.
    assertEquals("INITIALIZATION 7002", code { session.start(0) })
    assertEquals("INITIALIZATION 7002", code { session.start(61) })
    assertEquals("LICENSE 1001", code { session.start(60) })
    session.terminate()
    // After terminate, SESSION 6004 comes before the other checks.
    assertEquals("SESSION 6004", code { session.start(30) })
  }

  @Test fun processorErrorsStopTheMeasurementAndWarningsPass() {
    ready()
    for (error in listOf(ErrorData("PROCESSOR", 2002), ErrorData("INTERNAL", 1))) {
      session.start(30)
      await("PROCESSING") { session.state == PROCESSING }
      // The warning passes as a WARNING event without ending the measurement.
      session.onWarning(WarningData("PROCESSOR", 2501, null), processor)
      session.onProcessorError(error, processor)
      // The processor error ends the measurement before onProcessorError returns, and
      // FINAL_RESULTS carries its code.
      assertEquals(READY, session.state)
      assertEquals(error.code, (data(SessionEventType.FINAL_RESULTS).last() as FinalResults).errorCode)
    }
    // The licence error from creation comes first, then the processor errors in order.
    assertEquals(listOf("LICENSE 1001", "PROCESSOR 2002", "INTERNAL 1"), errors())
    assertEquals(2, data(SessionEventType.WARNING).size)
  }

  @Test fun deviceDisconnectGives8007AndNoFinalResults() {
    ready().start(30)
    await("PROCESSING") { session.state == PROCESSING }
    session.onDeviceDisconnected()
    assertEquals("PPG_DEVICE 8007", errors().last())
    // A disconnect stops the measurement and falls back to INITIALIZING instead of READY, with no
    // final results.
    assertEquals(listOf(STOPPING, INITIALIZING), states().takeLast(2))
    assertTrue(data(SessionEventType.FINAL_RESULTS).isEmpty())
  }
}
