/*
 * Names the keys that FAManager uses both as Firebase user property names and as event parameter
 * keys in the maps it builds; toString returns the key text that is actually sent.
 */
package com.lormerex.android.modules.firebase.analytics;

public enum FAProperty {
    UserID {
        @Override
        public String toString() {
            return "User_ID";
        }
    },
    InstitutionID {
        @Override
        public String toString() {
            return "Institution_ID";
        }
    },
    LessonID {
        @Override
        public String toString() {
            return "Lesson_ID";
        }
    },
    AssetID {
        @Override
        public String toString() {
            return "Asset_ID";
        }
    },
    FromLangCode {
        @Override
        public String toString() {
            return "From_Lang_Code";
        }
    },
    ToLangCode {
        @Override
        public String toString() {
            return "To_Lang_Code";
        }
    },
    URL {
        @Override
        public String toString() {
            return "URL";
        }
    },
    /**
     * FAManager.track removes this key from the parameters of every event except
     * LaunchMultiUserLesson.
     */
    RoomCode {
        @Override
        public String toString() {
            return "Room_Code";
        }
    }
}
