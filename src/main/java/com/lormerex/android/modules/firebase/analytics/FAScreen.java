/*
 * Screen names that FAManager.track passes to setCurrentScreen; unlike the event and property
 * enums, these strings separate words with spaces rather than underscores.
 */
package com.lormerex.android.modules.firebase.analytics;

public enum FAScreen {
    WebAppScreen {
        @Override
        public String toString() {
            return "Web App Screen";
        }
    },
    OfflineLessonsScreen {
        @Override
        public String toString() {
            return "Offline Lessons Screen";
        }
    },
    DownloadingScreen {
        @Override
        public String toString() {
            return "Downloading Screen";
        }
    },
    EONScreen {
        @Override
        public String toString() {
            return "EON Screen";
        }
    }
}
