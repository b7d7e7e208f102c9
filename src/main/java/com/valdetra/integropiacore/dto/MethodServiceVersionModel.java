/*
 * Row projection for getAllMethodsWithServiceVersionId; getter names match the query's column
 * aliases.
 */
package com.valdetra.integropiacore.dto;

public interface MethodServiceVersionModel {
    Long getServiceVersionId();
    String getMethodTitle();
    String getMethodName();
}
