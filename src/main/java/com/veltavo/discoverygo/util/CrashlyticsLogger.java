/*
 * Sends app logs and exceptions to Firebase Crashlytics and derives log tags from class names.
 * Every message method, static or from the Logger interface, goes through the same Crashlytics log
 * call, so the level is not kept. Throwables go through recordException so they show up as
 * non-fatal reports.
 */
package com.veltavo.discoverygo.util;

import androidx.annotation.NonNull;

import com.veltavo.api.service.Logger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashlyticsLogger implements Logger {

  private static final int MAX_LOG_TAG_LENGTH = 23;
  private static final String PREFIX = "GoApp-";

  public static void logInfo2(String message) {
    FirebaseCrashlytics.getInstance().log(message);
  }

  public static void logWarning(String message) {
    FirebaseCrashlytics.getInstance().log(message);
  }

  public static void logError(String message) {
    FirebaseCrashlytics.getInstance().log(message);
  }

  public static void recordException(Throwable err) {
    FirebaseCrashlytics.getInstance().recordException(err);
  }

  public static void logDebug2(String message) {
    FirebaseCrashlytics.getInstance().log(message);
  }

  /**
   * Names of up to 23 characters come back unchanged, and longer ones are cut to their first 22,
   * so a 30-character class name yields 22 characters.
   */
  public static String truncateTag(String tag) {
    if (tag.length() > MAX_LOG_TAG_LENGTH) {
      return tag.substring(0, MAX_LOG_TAG_LENGTH - 1);
    } else {
      return tag;
    }
  }

  public static String getTag(Class<?> clazz) {
    return truncateTag(clazz.getSimpleName());
  }

  @Override
  public final void logDebug(@NonNull String msg) {
    FirebaseCrashlytics.getInstance().log(msg);
  }

  @Override
  public final void logInfo(@NonNull String msg) {
    FirebaseCrashlytics.getInstance().log(msg);
  }

  @Override
  public final void logWarn(@NonNull String msg) {
    FirebaseCrashlytics.getInstance().log(msg);
  }

  @Override
  public final void logVerbose(@NonNull String msg) {
    FirebaseCrashlytics.getInstance().log(msg);
  }

  @Override
  public final void logError(@NonNull Throwable err) {
    FirebaseCrashlytics.getInstance().recordException(err);
  }

  @Override
  public final void logTrace(@NonNull String msg) {
    FirebaseCrashlytics.getInstance().log(msg);
  }
}
