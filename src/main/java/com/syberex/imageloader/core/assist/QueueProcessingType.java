package com.syberex.imageloader.core.assist;

public enum QueueProcessingType {
	FIFO, LIFO
}
