/*
 * Lists the app's sections, with DEFAULT as the fallback.
 */
package com.galmetra.android.repair;

public enum AppMoudle {
	HOME,PRODUCT,
	BBS,QA,LEARN,SET,
	INVESTIGATE,EXAM,DEFAULT
}
