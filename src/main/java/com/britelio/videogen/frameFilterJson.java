/*
 * Jackson-mapped record of a named filter with four float parameters; the empty constructor lets
 * Jackson create instances and then fill each field through its @JsonProperty name.
 */
package com.britelio.videogen;

import com.fasterxml.jackson.annotation.JsonProperty;

public class frameFilterJson {

    public frameFilterJson(String name, float param1, float param2, float param3, float param4) {
        this.name = name;
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;
        this.param4 = param4;
    }

    public frameFilterJson() {

    }

    @JsonProperty("name")
    String name;
    @JsonProperty("param1")
    float param1;
    @JsonProperty("param2")
    float param2;
    @JsonProperty("param3")
    float param3;
    @JsonProperty("param4")
    float param4;

}
