// Stand-in for ExoPlayer r1's manifest callback (shrunk name e.d).
package com.google.android.exoplayer.e;

import java.io.IOException;

public interface d<T> {
    void onManifest(String contentId, T manifest);

    void onManifestError(String contentId, IOException e);
}
