/*
 * Checks that stat events reported before upload starts are held, delivered in report order once
 * both collect and upload are started, and that later events upload at once.
 */
package com.kwai.sdk.combus.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.kwai.sdk.TestSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Events held before start are delivered after it, in order. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {

  @Test
  public void heldEventsAreUploadedInOrder() {
    Map<String, String> params = new HashMap<>();
    params.put("k", "v");
    StatReporter.reportEvent("first", params);
    // The reporter keeps its own copy of the params.
    params.put("k", "changed");
    StatReporter.report("second");

    StatManager.getInstance().startCollect();
    StatReporter.start();
    // Collect and StatReporter.start alone upload nothing; upload waits for startUpload.
    assertTrue(TestSdk.logs("StatManager").isEmpty());
    StatManager.getInstance().startUpload();
    assertEquals(Arrays.asList("upload first {k=v}", "upload second {}"), TestSdk.logs("StatManager"));

    StatReporter.report("third");
    // Index 2, because the two held events came first.
    assertEquals("upload third {}", TestSdk.logs("StatManager").get(2));
  }
}
