package com.cyritra.incorporated.superclipboard;

public final class FragmentItemRunnable
        implements Runnable {

        public final int kind;

        public final FloatingClipboardItem item;

        public final Object target;

        public final boolean flag;

        public final int position;

        public FragmentItemRunnable(
                Object target,
                FloatingClipboardItem item,
                boolean flag,
                int position,
                int kind) {

                this.kind
                        = kind;

                this.target = target;

                this.item = item;

                this.flag = flag;

                this.position = position;
        }

        @Override
        public final void run() {

                switch (kind) {

                        case 0 -> {

                                final ClipboardFragment parent
                                        = (ClipboardFragment) target;

                                final boolean locked = flag;

                                final int position = this.position;

                                ClipboardFragment.applyLockState(parent,
                                        item, locked,
                                        position);
                        }

                        default -> {

                                final FloatingWindowService outer
                                        = (FloatingWindowService) target;

                                final boolean success = flag;

                                final int itemPosition = position;

                                FloatingWindowService.updateClipboardLockState(outer,
                                        item,
                                        success,
                                        itemPosition);
                        }
                }
        }
}
