package com.brasanix.vagent;

/**
 * Marks the objects that a {@link DefaultRenderable} shows: the model data
 * behind a renderable object.
 */
public interface IInternalData
{
}
