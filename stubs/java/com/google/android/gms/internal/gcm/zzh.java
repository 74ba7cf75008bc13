// Stand-in for play-services-gcm's marker type, which no registry reachable here serves: zzi's second
// constructor takes it.
package com.google.android.gms.internal.gcm;

public final class zzh {
}
