/*
 * Reads bytes and resolves URIs for files under one fixed resource directory, and provides empty
 * namespace objects that generated resource properties extend by kind.
 */
package ixdafen.composeapp.generated.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.readResourceBytes
import org.jetbrains.compose.resources.getResourceUri

@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
public object Res {
  /**
   * The path is appended unchanged, so "font/NotoColorEmoji-Regular.ttf" reaches the file the font
   * resource names.
   */
  public suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/ixdafen.composeapp.generated.resources/" + path)

  public fun  getUri(path: String): String =
      getResourceUri("composeResources/ixdafen.composeapp.generated.resources/" + path)

  public object drawable 

  public object string 

  public object array 

  public object plurals 

  public object font 

}
