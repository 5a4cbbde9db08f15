/*
 * Declares an API test mapping contract that has no methods.
 */
package com.obvodor.localagent.mapper;

public interface ApiTestMapper {

}
