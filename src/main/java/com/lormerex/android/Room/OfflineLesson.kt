/*
 * Defines one Room table row holding a lesson's locally stored data: a progress value, cached
 * paths and URLs, content, course and user identifiers, room session details, viewing-mode flags,
 * and display text and font references. Every column is a mutable var with a default, so a row can
 * be created empty and filled field by field.
 */
package com.lormerex.android.Room

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * With no tableName, the table is named OfflineLesson, and each column takes its property name.
 * lessonId has no autoGenerate, so the caller must supply distinct ids; any unset id stays 0,
 * making rows collide on that key.
 */
@Entity
data class OfflineLesson(

    @PrimaryKey() var lessonId: Int=0,
    @ColumnInfo()var dataProgress: Int=0,
    @ColumnInfo() var cacheLessonPath: String?=null,
    @ColumnInfo() var dataContentUrl: String?=null,
    @ColumnInfo() var simulationFile: String?=null,
    @ColumnInfo() var isStandAlone: Boolean=false,
    @ColumnInfo() var isDesignMode: Boolean=false,
    @ColumnInfo() var lessonEdit: Boolean=false,
    @ColumnInfo() var isTutorial: Boolean=false,
    @ColumnInfo() var prototypeUrl: String?=null,
    @ColumnInfo() var contentUrl: String?=null,
    @ColumnInfo() var contentId: Int=0,
    @ColumnInfo() var contentName: String?=null,
    @ColumnInfo() var contentCategoryId: Int=0,
    @ColumnInfo() var createMode: Int=0,
    @ColumnInfo() var sceneUrl: String?=null,
    @ColumnInfo() var courseId: Int=0,
    @ColumnInfo() var lessonName: String?=null,
    @ColumnInfo() var lessonCategoryId: Int=0,
    @ColumnInfo() var authorName: String?=null,
    @ColumnInfo() var institutionId: Int=0,
    @ColumnInfo() var userId: Int=0,
    @ColumnInfo() var userGuid: String?=null,
    @ColumnInfo() var roomCode: String?=null,
    @ColumnInfo() var isOrganizer: Boolean=false,
    @ColumnInfo() var colorCode: String?=null,
    @ColumnInfo() var userName: String?=null,
    @ColumnInfo() var level: Int=0,
    @ColumnInfo() var curriculumId: Int=0,
    @ColumnInfo() var injectionEnabled: Boolean=false,
    @ColumnInfo() var arEnabled: Boolean=false,
    @ColumnInfo() var stereoEnabled: Boolean=false,
    @ColumnInfo() var vrorbitEnabled: Boolean=false,
    @ColumnInfo() var orbitEnabled: Boolean=false,
    @ColumnInfo() var orientation: Int=0,
    @ColumnInfo() var injectionFile: String?=null,
    @ColumnInfo() var title: String?=null,
    @ColumnInfo() var description: String?=null,
    @ColumnInfo() var localFont400: String?=null,
    @ColumnInfo() var localFont500 : String?=null,
    @ColumnInfo() var pic: String?=null

)
