/*
 * Stand-in for the afinal library's FinalHttp: the app only declares a field of this type and never
 * uses it.
 */
package net.tsz.afinal;

public class FinalHttp {
}
