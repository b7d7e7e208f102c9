/*
 * Holds a mutable description of one service endpoint: its URL, HTTP method, name, and the
 * media-type lists it consumes and produces.
 */
package com.valdetra.integropiacore.dto;

import java.util.List;

public class ServiceMethod {
    private String url;
    private String httpMethod;
    private String name;
    /**
     * Kept by reference, so getConsumes returns this same list and changes through either
     * reference show in both.
     */
    private List<String> consumes;
    private List<String> produces;

    public String getUrl() {
        return this.url;
    }

    public String getHttpMethod() {
        return this.httpMethod;
    }

    public String getName() {
        return this.name;
    }

    public List<String> getConsumes() {
        return this.consumes;
    }

    public List<String> getProduces() {
        return this.produces;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public void setHttpMethod(final String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setConsumes(final List<String> consumes) {
        this.consumes = consumes;
    }

    public void setProduces(final List<String> produces) {
        this.produces = produces;
    }

    /**
     * Stores each argument without checks, so null values are kept as given.
     */
    public ServiceMethod(final String url, final String httpMethod, final String name, final List<String> consumes, final List<String> produces) {
        this.url = url;
        this.httpMethod = httpMethod;
        this.name = name;
        this.consumes = consumes;
        this.produces = produces;
    }

    /**
     * Leaves every field null, so getters return null rather than empty lists until setters run.
     */
    public ServiceMethod() {
    }
}
