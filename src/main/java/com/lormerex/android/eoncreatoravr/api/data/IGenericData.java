/*
 * Empty marker interface that the API response data classes implement.
 */
package com.lormerex.android.eoncreatoravr.api.data;

public interface IGenericData
{
}
