/*
 * An empty type with no fields; CustomConverterFactory keys its response converter on it.
 */
package com.lx.bluecollar.api;

public class ResultBean {
}
