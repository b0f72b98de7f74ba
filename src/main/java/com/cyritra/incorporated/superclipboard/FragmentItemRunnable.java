/*
 * Runnable that hands an item, lock flag and position to the lock-state method of either
 * ClipboardFragment or FloatingWindowService; target is typed Object so one class can serve both.
 */
package com.cyritra.incorporated.superclipboard;

public final class FragmentItemRunnable
        implements Runnable {

        public final int kind;

        public final FloatingClipboardItem item;

        /**
         * Must be a ClipboardFragment when kind is 0 and a FloatingWindowService otherwise, or
         * run() throws ClassCastException.
         */
        public final Object target;

        public final boolean locked;

        public final int position;

        public FragmentItemRunnable(
                Object target,
                FloatingClipboardItem item,
                boolean locked,
                int position,
                int kind) {

                this.kind
                        = kind;

                this.target = target;

                this.item = item;

                this.locked = locked;

                this.position = position;
        }

        @Override
        public final void run() {

                // locked and position are the values fixed at construction, not read again when
                // the runnable finally runs.
                switch (kind) {

                        case 0 -> ClipboardFragment.applyLockState((ClipboardFragment) target,
                                item, locked,
                                position);

                        default -> FloatingWindowService.updateClipboardLockState((FloatingWindowService) target,
                                item,
                                locked,
                                position);
                }
        }
}
