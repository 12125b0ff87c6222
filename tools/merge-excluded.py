#!/usr/bin/env python3
"""git merge driver for excluded-sources.txt: the list only shrinks, so a merge keeps a line only where
both sides still hold it. Set up by: git config merge.excluded.driver 'python3 tools/merge-excluded.py %O %A %B'"""
import sys
_, base, ours, theirs = sys.argv
read = lambda p: [l.rstrip('\n') for l in open(p)]
a, b = read(ours), set(read(theirs))
with open(ours, 'w') as f:
    f.write('\n'.join(l for l in a if l.startswith('#') or l in b) + '\n')
