// Stand-in for the iFlytek speech SDK: why a recognition failed (null when it did not). The
// typing stand-in never fails, so nothing makes one.
package com.iflytek.speech;

public class SpeechError extends Exception {
}
