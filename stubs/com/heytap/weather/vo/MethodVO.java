package com.heytap.weather.vo;

/** Stand-in for the weather SDK's description of a cached method; the app only names the type. */
public class MethodVO {
}
