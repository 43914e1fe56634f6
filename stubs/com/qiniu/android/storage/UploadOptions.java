// Stand-in for the Qiniu upload SDK's options; the app always passes null.
package com.qiniu.android.storage;

public class UploadOptions {
}
