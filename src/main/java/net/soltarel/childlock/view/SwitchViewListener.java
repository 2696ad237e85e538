/*
 * Empty interface that declares no methods, so implementing it adds no behaviour.
 */
package net.soltarel.childlock.view;

public interface SwitchViewListener {
}
