/*
 * Lists the analytics events the app can log. Each constant overrides toString to give the exact
 * name that FAManager.track(FAEvent, map) passes to FirebaseAnalytics.logEvent. The returned
 * string, not the constant's Java name, is what gets recorded: renaming a constant leaves the
 * logged name as it was, while editing a string changes it. The strings join words with
 * underscores and keep tokens such as 3D and 360 as written.
 */
package com.lormerex.android.modules.firebase.analytics;

public enum FAEvent {
    /**
     * Returns "None", the same text the default enum toString would give for this constant.
     */
    None {
        @Override
        public String toString() {
            return "None";
        }
    },
    /**
     * FAManager.trackAppLaunch logs this event with the user and institution info, at most once
     * per manager instance.
     */
    AppLaunched {
        @Override
        public String toString() {
            return "App_Launched";
        }
    },
    SimulationLaunched {
        @Override
        public String toString() {
            return "Simulation_Launched";
        }
    },
    LaunchPlay3DLesson {
        @Override
        public String toString() {
            return "Launch_Play_3D_Lesson";
        }
    },
    LaunchDesign3DLesson {
        @Override
        public String toString() {
            return "Launch_Design_3D_Lesson";
        }
    },
    /**
     * This is the only event for which FAManager.track keeps a Room_Code parameter; for every
     * other event that key is removed before logging.
     */
    LaunchMultiUserLesson {
        @Override
        public String toString() {
            return "Launch_Multi_User_Lesson";
        }
    },
    LaunchPlay360Lesson {
        @Override
        public String toString() {
            return "Launch_Play_360_Lesson";
        }
    },
    LaunchPreviewLesson {
        @Override
        public String toString() {
            return "Launch_Preview_Lesson";
        }
    },
    Play3DARMode {
        @Override
        public String toString() {
            return "Play_3D_AR_Mode";
        }
    },
    Play3DARMarkerlessMode {
        @Override
        public String toString() {
            return "Play_3D_AR_Markerless_Mode";
        }
    },
    Play3DVRMode {
        @Override
        public String toString() {
            return "Play_3D_VR_Mode";
        }
    },
    Play3DTouchMode {
        @Override
        public String toString() {
            return "Play_3D_Touch_Mode";
        }
    },
    Play360VRMode {
        @Override
        public String toString() {
            return "Play_360_VR_Mode";
        }
    },
    Play360TouchMode {
        @Override
        public String toString() {
            return "Play_360_Touch_Mode";
        }
    },
    OfflineLessonSaved {
        @Override
        public String toString() {
            return "Offline_Lesson_Saved";
        }
    },
    LanguageChanged {
        @Override
        public String toString() {
            return "Language_Changed";
        }
    },
    SignOut {
        @Override
        public String toString() {
            return "Sign_Out";
        }
    },
    ShareLesson {
        @Override
        public String toString() {
            return "Share_Lesson";
        }
    },
    /**
     * Sign-in and sign-up each have three constants, one per method, so the method is carried in
     * the event name itself rather than as an event parameter.
     */
    NormalSignIn {
        @Override
        public String toString() {
            return "Normal_Sign_In";
        }
    },
    GoogleSignIn {
        @Override
        public String toString() {
            return "Google_Sign_In";
        }
    },
    FacebookSignIn {
        @Override
        public String toString() {
            return "Facebook_Sign_In";
        }
    },
    NormalSignUp {
        @Override
        public String toString() {
            return "Normal_Sign_Up";
        }
    },
    GoogleSignUp {
        @Override
        public String toString() {
            return "Google_Sign_Up";
        }
    },
    FacebookSignUp {
        @Override
        public String toString() {
            return "Facebook_Sign_Up";
        }
    },
    SimulationStopped {
        @Override
        public String toString() {
            return "Simulation_Stopped";
        }
    },
    /**
     * Completion events exist only for 360 and 3D lessons; the multi-user and preview launches
     * have no matching completion constant here.
     */
    Complete360Lesson {
        @Override
        public String toString() {
            return "Complete_360_Lesson";
        }
    },
    Complete3DLesson {
        @Override
        public String toString() {
            return "Complete_3D_Lesson";
        }
    };
}
