/*
 * Walks a file tree depth-first with a stack of entries. The constructor seeds the stack with a
 * directory entry, whose order newEntry picks, or a single-file entry, or marks iteration done at
 * once when the path is neither. computeNext asks the top entry for its next file, pops exhausted
 * entries, and pushes a new entry for each subdirectory it meets. It publishes the first file that
 * should be reported by setting nextValue and state 1, and sets state 2 once the stack is empty.
 */
package app.files;

import errors.ExceptionType;
import iteration.BaseIterator;

import java.io.File;
import java.util.ArrayDeque;

public final class FileTreeIterator extends BaseIterator {
    public final MatchResultSeq source;
    public final ArrayDeque stack;

    public FileTreeIterator(MatchResultSeq source) {
        this.source = source;
        ArrayDeque arrayDeque = new ArrayDeque();
        this.stack = arrayDeque;
        File file = (File) source.file;
        if (file.isDirectory()) {
            arrayDeque.push(newEntry(file));
        } else if (file.isFile()) {
            arrayDeque.push(new SingleFileEntry(file));
        } else {
            // A path that is neither directory nor file, such as one that does not exist, yields
            // no elements.
            this.state = 2;
        }
    }

    @Override
    public final void computeNext() {
        File file;
        while (true) {
            ArrayDeque arrayDeque = this.stack;
            FileEntryBase fileEntryBase = (FileEntryBase) arrayDeque.peek();
            if (fileEntryBase == null) {
                file = null;
                break;
            }
            file = fileEntryBase.next();
            if (file == null) {
                arrayDeque.pop();
            } else if (file.equals(fileEntryBase.file) || !file.isDirectory() || arrayDeque.size() >= Integer.MAX_VALUE) {
                break;
            } else {
                arrayDeque.push(newEntry(file));
            }
        }
        if (file != null) {
            this.nextValue = file;
            this.state = 1;
        } else {
            this.state = 2;
        }
    }

    public final FileEntry newEntry(File file) {
        // Ordinal 0 of the source order gives a TopDownEntry and ordinal 1 a BottomUpEntry; any
        // other ordinal throws ExceptionType.
        int ordinal = ((TraversalOrder) this.source.order).ordinal();
        if (ordinal == 0) {
            return new TopDownEntry(file);
        }
        if (ordinal == 1) {
            return new BottomUpEntry(file);
        }
        throw new ExceptionType();
    }
}
