/*
 * An empty class with no fields or methods of its own.
 */
package com.norriria.helpers;

public class Global_variables {
}
