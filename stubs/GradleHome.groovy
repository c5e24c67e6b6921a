/*
 * The host's part, run by the build (gmavenplus execute): Gradle looks for its modules as jars in
 * an installation's lib/ folder. This lays out target/gradle-home/lib with a copy of the gradle-api
 * jar (the whole Gradle 8.10 runtime), the lib/plugins folder Gradle checks for, and a link to it under every module and runtime
 * jar name that its *-classpath.properties files name.
 */
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.zip.ZipFile

def api = project.artifacts.find { it.artifactId == 'gradle-api' }.file
def lib = new File(project.properties['gradle.home'] as String, 'lib')
def jar = new File(lib, 'gradle-api-8.10.jar')
if (jar.length() != api.length()) {
    new File(lib, 'plugins').mkdirs()
    Files.copy(api.toPath(), jar.toPath(), StandardCopyOption.REPLACE_EXISTING)
}
def names = [] as Set
new ZipFile(jar).withCloseable { zip ->
    zip.entries().findAll { it.name.endsWith('-classpath.properties') }.each { entry ->
        names << entry.name - '-classpath.properties' + '-8.10.jar'
        def props = new Properties()
        zip.getInputStream(entry).withCloseable { props.load(it) }
        names.addAll((props.runtime ?: '').split(',').findAll())
    }
}
names.each { name ->
    def link = new File(lib, name).toPath()
    if (!Files.exists(link, java.nio.file.LinkOption.NOFOLLOW_LINKS)) {
        Files.createSymbolicLink(link, jar.toPath().fileName)
    }
}
