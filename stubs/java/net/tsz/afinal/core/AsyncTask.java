/*
 * Stand-in for the afinal library's AsyncTask, which has the API of android.os.AsyncTask: it is
 * that class.
 */
package net.tsz.afinal.core;

public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
