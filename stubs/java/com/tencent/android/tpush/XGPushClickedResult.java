/*
 * Stand-in for the XG push service's "notification clicked" result (the push service is not
 * rebuilt). The stand-in never reports a click.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
