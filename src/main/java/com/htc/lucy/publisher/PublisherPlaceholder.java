/*
 * Public class with no fields or methods, holding no state or behavior.
 */
package com.htc.lucy.publisher;

public class PublisherPlaceholder {

}
