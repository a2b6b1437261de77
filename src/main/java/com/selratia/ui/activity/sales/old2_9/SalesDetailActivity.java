/*
 * Declares a class with no fields, methods or supertype beyond Object.
 */
package com.selratia.ui.activity.sales.old2_9;

public class SalesDetailActivity {

}
