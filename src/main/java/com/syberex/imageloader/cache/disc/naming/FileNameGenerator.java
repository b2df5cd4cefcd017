package com.syberex.imageloader.cache.disc.naming;

public interface FileNameGenerator {

	String generate(String imageUri);

}
