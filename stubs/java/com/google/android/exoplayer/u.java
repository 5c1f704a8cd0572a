// Stand-in for ExoPlayer r1's video track renderer (shrunk name u). A renderer is not rebuilt: it decodes
// and draws nothing, so it never reports to its listener.
package com.google.android.exoplayer;

import android.os.Handler;

public final class u extends f {
    public u(z source, int scalingMode, long joiningTimeMs, Handler eventHandler, v eventListener, int droppedFrameCountToNotify) {
    }
}
