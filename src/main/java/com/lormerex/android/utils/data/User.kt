/*
 * Holds a user's fields as strings, and IsTeacher and IsAdmin start as the text of
 * WebValues.JSFalse.
 */
package com.lormerex.android.utils.data

import com.lormerex.android.utils.types.WebValues

class User {
    var UserId            =  "0"
    var InstituteId       =  "1"
    var UserGuid          =  "0"
    var NTFToken          =  ""
    var IsTeacher         =  WebValues.JSFalse.toString()
    var IsAdmin           =  WebValues.JSFalse.toString()
}
