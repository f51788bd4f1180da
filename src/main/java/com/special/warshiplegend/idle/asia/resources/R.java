package com.special.warshiplegend.idle.asia.resources;

public final class R {
    private R() {
    }

    public static final class xml {
        public static final int network_security_config = 2131755009;
        public static final int provider_paths = 2131755010;

        private xml() {
        }
    }

    public static final class string {
        public static final int app_name = 2131558471;
        public static final int default_android_client_id = 2131558518;
        public static final int default_web_client_id = 2131558519;
        public static final int firebase_database_url = 2131558523;
        public static final int gcm_defaultSenderId = 2131558525;
        public static final int google_api_key = 2131558526;
        public static final int google_app_id = 2131558527;
        public static final int google_crash_reporting_api_key = 2131558528;
        public static final int google_storage_bucket = 2131558529;
        public static final int permission_dlg_1 = 2131558557;
        public static final int permission_dlg_2 = 2131558558;
        public static final int permission_dlg_3 = 2131558559;
        public static final int permission_dlg_4 = 2131558560;
        public static final int permission_dlg_5 = 2131558561;
        public static final int permission_dlg_6 = 2131558562;
        public static final int permission_dlg_7 = 2131558563;
        public static final int project_id = 2131558564;

        private string() {
        }
    }

    public static final class raw {
        public static final int boing = 2131492864;

        private raw() {
        }
    }

    public static final class drawable {
        public static final int ic_launcher = 2131165369;
        public static final int notify_icon_small = 2131165399;

        private drawable() {
        }
    }

}
