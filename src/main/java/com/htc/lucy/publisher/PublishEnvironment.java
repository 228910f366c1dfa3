/*
 * Four named environment values, with no behavior attached to them.
 */
package com.htc.lucy.publisher;

public enum PublishEnvironment
{
	Production, Staging, Test, Development
}
