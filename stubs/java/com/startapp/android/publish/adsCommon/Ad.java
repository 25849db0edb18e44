// Stand-in for the StartApp ad SDK (not served by any registry): an ad as its listeners receive it.
package com.startapp.android.publish.adsCommon;

public class Ad {
}
