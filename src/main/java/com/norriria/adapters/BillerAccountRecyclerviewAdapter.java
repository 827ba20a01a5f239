/*
 * A class with no fields or methods.
 */
package com.norriria.adapters;

public class BillerAccountRecyclerviewAdapter {
}
