// Builds the JNI stand-in stubs/keys/keys.c into <build dir>/native/libkeys.so with gcc, for the
// tests and the start command (java.library.path).
File src = new File(project.basedir, 'stubs/keys/keys.c')
File out = new File(project.build.directory, 'native/' + System.mapLibraryName('keys'))
if (out.file && out.lastModified() >= src.lastModified()) return
out.parentFile.mkdirs()
String javaHome = System.getProperty('java.home')
String os = System.getProperty('os.name').toLowerCase().contains('mac') ? 'darwin' : 'linux'
List<String> cmd = ['gcc', '-shared', '-fPIC', '-O2', "-I${javaHome}/include", "-I${javaHome}/include/${os}",
                    '-o', out.path, src.path].collect { it.toString() }
def proc = new ProcessBuilder(cmd).redirectErrorStream(true).start()
String text = proc.inputStream.getText('UTF-8')
if (proc.waitFor() != 0) throw new IllegalStateException("gcc failed: ${cmd.join(' ')}\n${text}")
log.info("native: built ${out}")
