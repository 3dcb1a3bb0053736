/*
 * Settings type that adds nothing to BaseSettings and inherits all its behaviour.
 */
package com.prilezo.gujarati;

public final class ControlSettings extends BaseSettings
{
}
