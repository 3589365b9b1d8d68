/*
 * Declares no fields or methods, so its instances carry no state.
 */
package com.torlanex.android.maoyaozhibo.model.handpick;

public class ModulesBean {
}
