/*
 * Subclasses FileProvider as it stands, adding no behaviour of its own.
 */
package com.mivorio.dev518376.app501031;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}
