package com.galvotor.airshipracing.resources;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int ic_launcher = 2131099792;

        private drawable() {
        }
    }
}
