/*
 * Builds and enriches JSON event reports for one event type and name, on top of the session
 * handling in jr. The constructor starts a background HandlerThread. The public ｋ and ﻛ(JSONArray,
 * ...) methods only post tasks (ae$2, ae$5) to that thread's handler, so the work runs there in
 * posting order. The overridden ﻛ(JSONObject, ...) lets jr fill the event first, then adds clock
 * readings, the name, the type, the counter ﻐ and optional fields. The counters ﻐ and ｋ are read
 * and advanced through static accessors, and two private helpers turn packed tables into the JSON
 * keys and log texts.
 */
package com.ironsource.adqualitysdk.sdk.i;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.annotation.AnyThread;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ae extends jr {
    /**
     * Both static counters are stepped as (other + constant) % 128 across most methods, so they
     * stay within 0 to 127; some accessors branch on their parity.
     */
    static int ﮐ = 0;
    static int ﺙ = 1;
    /**
     * Shared source tables: ﱡ is sliced by the string helper ﻛ(boolean, ...), and ﻏ is cloned as
     * the round-key table by ﾒ.
     */
    private static char[] ﱡ = new char[0];
    private static int[] ﻏ = new int[0];
    /**
     * Handler on this instance's own background looper; tasks posted to it run one at a time in
     * posting order.
     */
    private Handler ﾇ;
    private int ﻛ;
    private String ﾒ;
    /**
     * Counter written into each event through ﻛ(), where 0 is reported as 1; it is advanced
     * through access$52000.
     */
    int ﻐ;
    /**
     * Starts at 1; it is read by access$53400 and advanced by access$54400.
     */
    int ｋ = 1;

    ae(Context context, ao reportSettings, int eventType, String eventName, long sessionTimeoutMillis) {
        super(context, reportSettings, sessionTimeoutMillis);
        this.ﻛ = eventType;
        this.ﻐ = 0;
        this.ﾒ = eventName;
        // Each instance starts its own HandlerThread before binding ﾇ, because getLooper returns
        // null for a thread that is not yet alive.
        HandlerThread thread = new HandlerThread(ﻛ(false, new int[]{},
                ""
        ).intern());
        thread.start();
        this.ﾇ = new Handler(thread.getLooper());
    }

    /**
     * Hands every argument to an ae$2 task on the background handler and returns at once, before
     * the task runs, so callers get nothing back here.
     */
    public final synchronized void ｋ(String eventName, JSONObject params, JSONObject eventConfig, boolean booleanValue, b_2 listener) {
        this.ﾇ.post(new ae$2(this, eventName, params, eventConfig, booleanValue, listener));
        ﺙ = (ﮐ + 89) % 128;
    }

    /**
     * Reports the counter ﻐ but maps 0 to 1: ﻐ = 0 gives 1, and ﻐ = 4 gives 4.
     */
    private int ﻛ() {
        int currentPendingCount = this.ﻐ;
        if (currentPendingCount == 0) {
            ﺙ = (ﮐ + 27) % 128;
            return 1;
        } else {
            return currentPendingCount;
        }
    }

    /**
     * Static accessor that lets other classes in the package advance ﻐ. On the branch where ﮐ + 27
     * is odd it acts as a post-increment: ﻐ = 2 becomes 3 and 2 is returned.
     */
    static int access$52000(ae reporter) {
        int counter = ﮐ;
        int next = counter + 27;
        ﺙ = next % 128;
        int previous;
        int updated;
        if (next % 2 == 0) {
            previous = reporter.ﻐ;
            updated = previous % 0;
        } else {
            previous = reporter.ﻐ;
            updated = previous + 1;
        }
        reporter.ﻐ = updated;
        counter += 103;
        ﺙ = counter % 128;
        if (counter % 2 == 0) {
            throw null;
        }
        return previous;
    }

    /**
     * Returns ｋ unchanged; its only side effects are on the two static counters.
     */
    static int access$53400(ae reporter) {
        int counter = ﺙ = (ﮐ + 77) % 128;
        int attempts = reporter.ｋ;
        ﮐ = (counter + 69) % 128;
        return attempts;
    }

    /**
     * When ﺙ + 7 is odd, ｋ is returned untouched. When it is even, ｋ is post-incremented, so ｋ = 1
     * returns 1 and leaves 2.
     */
    static int access$54400(ae reporter) {
        int counter = ﺙ + 7;
        ﮐ = counter % 128;
        if (counter % 2 != 0) {
            return reporter.ｋ = reporter.ｋ;
        }
        return reporter.ｋ++;
    }

    /**
     * Adds device data built by kc_2.ｋ from four values of the current jg configuration. If the
     * put fails, the error is logged through n_2.ﻛ and eventData is left without it.
     */
    private synchronized void ｋ(JSONObject eventData) {
        ﮐ = (ﺙ + 79) % 128;
        ig configInfo = jg.ﻛ().ﻐ();
        JSONObject deviceInfo = kc_2.ｋ(configInfo.ﾒ(), configInfo.ﻐ(), configInfo.ﾇ(), configInfo.ｋ());

        try {
            eventData.put(ﾒ(new int[]{}, 9 - KeyEvent.keyCodeFromString("")).intern(), deviceInfo);
        } catch (JSONException exception) {
            n_2.ﻛ(ﻛ(false, new int[]{},
                    ""
            ).intern(), ﻛ(false, new int[]{},
                    ""
            ).intern(), exception);
            return;
        }

        ﺙ = (ﮐ + 31 + 48) % 128;
    }

    /**
     * Posts an ae$5 task carrying events, testMode and the listener to the background handler, so
     * the array is handled off the calling thread.
     */
    public final void ﻛ(JSONArray events, boolean testMode, b_2 adqResultListener) {
        this.ﾇ.post(new ae$5(this, testMode, events, adqResultListener));
        int next = ﺙ + 101;
        ﮐ = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
    }

    /**
     * Lets jr build the base event first, then stamps clock readings, this reporter's name and
     * type, the ﻐ value and optional fields onto the returned object.
     */
    @Override
    @AnyThread
    public final JSONObject ﻛ(JSONObject eventData, boolean sessionStart, boolean withDeviceInfo, boolean withSession) throws JSONException {
        long currentTime;
        long currentTimeNanos;
        // Both clock readings are taken in one synchronized block, so no other synchronized method
        // of this reporter runs between them.
        synchronized (this) {
            currentTime = ju.ﾇ();
            currentTimeNanos = ju.ｋ();
        }
        JSONObject enrichedEventData = super.ﻛ(eventData, sessionStart, withDeviceInfo, withSession);

        try {
            // optLong gives 0 when the stored time is missing or not numeric. The field is removed
            // either way, so it never reaches the output under its raw key.
            long eventTimestamp = enrichedEventData.optLong(ik.ﱟ);
            enrichedEventData.remove(ik.ﱟ);
            if (eventTimestamp != 0) {
                // Shifts the second clock back by the distance the stored time lies before the
                // first: a first reading of 5000, a stored time of 4200 and a second reading of
                // 90000 give 89200.
                long eventTimestampNanos = currentTimeNanos - (currentTime - eventTimestamp);
                enrichedEventData.put(ﻛ(true, new int[]{}, "").intern(), currentTime);
                enrichedEventData.put(ﾒ(new int[]{}, 3 - View.MeasureSpec.makeMeasureSpec(0, 0)).intern(), currentTimeNanos);
                // From here on, the event's own time replaces the current readings for the fields
                // written below.
                currentTime = eventTimestamp;
                currentTimeNanos = eventTimestampNanos;
            }

            enrichedEventData.put(ﻛ(true, new int[]{}, "").intern(), currentTime);
            enrichedEventData.put(ﾒ(new int[]{}, TextUtils.lastIndexOf("", '0', 0) + 3).intern(), currentTimeNanos);
            enrichedEventData.put(ﻛ(false, new int[]{}, "").intern(), this.ﾒ);
            enrichedEventData.put(ﾒ(new int[]{}, 2 - TextUtils.lastIndexOf("", '0', 0, 0)).intern(), this.ﻛ);
            // Written through ﻛ(), so a counter still at 0 goes out as 1.
            enrichedEventData.put(ﾒ(new int[]{}, 3 - TextUtils.indexOf("", "", 0)).intern(), this.ﻛ());
            // The flag is added only when the as state reports it; otherwise the key is absent
            // rather than false.
            if (as.ﻐ().ヮ()) {
                enrichedEventData.put(ﻛ(true, new int[]{}, "").intern(), true);
            }

            ap adInfo = as.ﻐ().ﭴ();
            if (adInfo != null) {
                String creativeId = adInfo.ｋ();
                // The creative id is written only when ad info exists and its id is non-empty.
                if (!TextUtils.isEmpty(creativeId)) {
                    enrichedEventData.put(ﾒ(new int[]{}, 2 - TextUtils.lastIndexOf("", '0', 0)).intern(), creativeId);
                }
            }

            // Device data is optional and goes in last, after all the event fields.
            if (withDeviceInfo) {
                this.ｋ(enrichedEventData);
            }

            return enrichedEventData;
        } catch (JSONException exception) {
            String tag = ﻛ(false, new int[]{}, "").intern();
            long timestampExpArg = ExpandableListView.getPackedPositionForGroup(0);
            int timestampExp = 24 + (timestampExpArg < 0L ? -1 : (timestampExpArg == 0L ? 0 : 1));
            n_2.ﻛ(tag, ﾒ(new int[]{}, timestampExp).intern(), exception);
            return enrichedEventData;
        }
    }

    // Decodes an obfuscated string with the block cipher and the key table.
    private static String ﾒ(int[] keyIndices, int length) {
        // Locks d_2.ﾇ because the cipher halves and the loop index live in shared static fields of
        // d_2.
        synchronized (d_2.ﾇ) {
            char[] charRaw = new char[4];
            // Each pair of ints yields four chars, so the buffer holds twice as many chars as
            // there are ints; keyIndices needs an even length because each pass reads two entries.
            char[] decodedTextRaw = new char[keyIndices.length << 1];
            // Works on a clone, so whatever d_2.ﾒ does to the table stays out of ﻏ.
            int[] keyTableClone = (int[]) ﻏ.clone();
            d_2.ﻛ = 0;

            while (true) {
                int currentIndex = d_2.ﻛ;
                if (currentIndex >= keyIndices.length) {
                    return new String(decodedTextRaw, 0, length);
                }

                int part = keyIndices[currentIndex];
                charRaw[0] = (char) (part >> 16);
                charRaw[1] = (char) part;
                charRaw[2] = (char) (keyIndices[currentIndex + 1] >> 16);
                charRaw[3] = (char) keyIndices[currentIndex + 1];
                // Two 16-bit halves are rejoined into each 32-bit block half.
                d_2.ﾒ = (charRaw[0] << 16) + charRaw[1];
                d_2.ｋ = (charRaw[2] << 16) + charRaw[3];
                d_2.ﾒ(keyTableClone);

                int index;
                for (index = 0; index < 16; ++index) {
                    // Each of the 16 rounds XORs the left half with the next table entry, mixes
                    // the result through d_2.ｋ into the right half, then swaps the halves.
                    d_2.ｋ = d_2.ｋ(d_2.ﾒ ^= keyTableClone[index]) ^ d_2.ｋ;
                    int currentBlock = d_2.ﾒ;
                    d_2.ﾒ = d_2.ｋ;
                    d_2.ｋ = currentBlock;
                }

                // Undoes the last swap, then applies entries 16 and 17 to the halves, so the table
                // needs at least 18 entries.
                index = d_2.ﾒ;
                d_2.ﾒ = d_2.ｋ;
                d_2.ｋ = index;
                d_2.ｋ = index ^ keyTableClone[16];
                d_2.ﾒ ^= keyTableClone[17];
                index = d_2.ﻛ;
                charRaw[0] = (char) (d_2.ﾒ >>> 16);
                charRaw[1] = (char) d_2.ﾒ;
                charRaw[2] = (char) (d_2.ｋ >>> 16);
                charRaw[3] = (char) d_2.ｋ;
                d_2.ﾒ(keyTableClone);
                currentIndex = d_2.ﻛ;
                decodedTextRaw[currentIndex << 1] = charRaw[0];
                decodedTextRaw[(currentIndex << 1) + 1] = charRaw[1];
                decodedTextRaw[(currentIndex << 1) + 2] = charRaw[2];
                decodedTextRaw[(currentIndex << 1) + 3] = charRaw[3];
                // Advances by two ints per pass: four ints give passes at 0 and 2 and fill eight
                // chars, of which the first length chars are returned.
                d_2.ﻛ = currentIndex + 2;
            }
        }
    }

    // Decodes an obfuscated string from a slice of the shared char table.
    private static String ﻛ(boolean reverse, int[] keyIndices, String bitString) {
        try {
            // Each byte of bitString flags one position; a null bitString skips the difference
            // step below.
            byte[] stringDataNullable = (byte[]) (bitString != null ? bitString.getBytes("") : bitString);

            // Locks h.ﾒ because the loop index h.ﾇ is a shared static field.
            synchronized (h.ﾒ) {
                // keyIndices holds the start, length, offset and rotation for a slice of ﱡ.
                int charTableStart = keyIndices[0];
                int charTableLength = keyIndices[1];
                int charTableOffset = keyIndices[2];
                int charTableShift = keyIndices[3];
                char[] charTable = new char[charTableLength];
                System.arraycopy(ﱡ, charTableStart, charTable, 0, charTableLength);
                if (stringDataNullable != null) {
                    char[] decryptedRaw = new char[charTableLength];
                    h.ﾇ = 0;
                    char previousChar = '\0';

                    while (true) {
                        int i = h.ﾇ;
                        if (i >= charTableLength) {
                            charTable = decryptedRaw;
                            break;
                        }

                        if (stringDataNullable[i] == 1) {
                            // Each output char is twice the table char minus the previous output,
                            // plus one where the flag byte is 1. For example, a table char of
                            // 0x30, a previous char of 0x10 and a flag of 1 give 0x51.
                            decryptedRaw[i] = (char) (1 + (charTable[i] << 1) - previousChar);
                        } else {
                            decryptedRaw[i] = (char) ((charTable[i] << 1) - previousChar);
                        }

                        previousChar = decryptedRaw[i];
                        h.ﾇ += 1;
                    }
                }

                // Rotates left by charTableShift, so abcde with a shift of 2 becomes cdeab.
                if (charTableShift > 0) {
                    char[] shiftedRaw = new char[charTableLength];
                    System.arraycopy(charTable, 0, shiftedRaw, 0, charTableLength);
                    int remaining = charTableLength - charTableShift;
                    System.arraycopy(shiftedRaw, 0, charTable, remaining, charTableShift);
                    System.arraycopy(shiftedRaw, charTableShift, charTable, 0, remaining);
                }

                // The optional reversal happens after the rotation.
                if (reverse) {
                    char[] reversedRaw = new char[charTableLength];
                    h.ﾇ = 0;

                    while (true) {
                        int i = h.ﾇ;
                        if (i >= charTableLength) {
                            charTable = reversedRaw;
                            break;
                        }

                        reversedRaw[i] = charTable[charTableLength - i - 1];
                        ++h.ﾇ;
                    }
                }

                // The offset is subtracted from every char as the last step.
                if (charTableOffset > 0) {
                    h.ﾇ = 0;

                    while (true) {
                        int i = h.ﾇ;
                        if (i >= charTableLength) {
                            break;
                        }

                        charTable[i] = (char) (charTable[i] - keyIndices[2]);
                        ++h.ﾇ;
                    }
                }

                return new String(charTable);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Rethrows any throwable, checked ones included, without wrapping. The RuntimeException return
     * type lets callers write throw rethrow(th), so the compiler sees the method end there.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Callback that receives a finished event as JSON.
     */
    public interface b_2 {
        void onEventGenerated(JSONObject eventJSON);
    }
}
