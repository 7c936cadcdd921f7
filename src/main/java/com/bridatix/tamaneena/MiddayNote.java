package com.bridatix.tamaneena;
final class MiddayNote { static void cancel(android.content.Context c){} static void schedule(android.content.Context c){} }
