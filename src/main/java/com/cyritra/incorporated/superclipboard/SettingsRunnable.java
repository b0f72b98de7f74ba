/*
 * UI-thread callback posted by SettingsFragment's background work. Kind 0 shows the export success
 * toast, and every other kind shows the import failure toast.
 */
package com.cyritra.incorporated.superclipboard;

public final class SettingsRunnable implements Runnable {
   public final int kind;
   public final SettingsFragment fragment;

   public SettingsRunnable(SettingsFragment fragment, int kind) {
      this.kind = kind;
      this.fragment = fragment;
   }

   public final void run() {
      switch(this.kind) {
      case 0:
         SettingsFragment.callExportSuccess(this.fragment);
         break;
      default:
         SettingsFragment.callImportFailure(this.fragment);
      }

   }
}
